/*
 * Config whose type is fixed to "trace".
 */
package com.qq.reader.apm.matrix.model;

public class TraceMatrixConfig extends MatrixConfig {

    public TraceMatrixConfig() {
        super("trace");
    }
}
