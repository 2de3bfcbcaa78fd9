/*
 * Holds the config type string given at construction.
 */
package com.qq.reader.apm.matrix.model;

public class MatrixConfig {

    private String type;

    public MatrixConfig(String type) {
        this.type = type;
    }

}
