/*
 * An immutable set of options built through Builder. build copies the builder's three strings into
 * final fields, so later builder calls don't change a config already built.
 */
package com.ixlefen.compresslib;

/**
 * How CompressUtil packs files: the tool ("zip4j"), its compression level ("zip4j_normal", ...) and
 * the zip4j encryption ("zip4j_standard", "zip4j_aes", or none).
 */
public class CompressConfig {

    private final String compressTools;
    private final String compressLevel;
    private final String zip4jEncryptType;

    private CompressConfig(Builder builder) {
        this.compressTools = builder.compressTools;
        this.compressLevel = builder.compressLevel;
        this.zip4jEncryptType = builder.zip4jEncryptType;
    }

    public String getCompressTools() {
        return compressTools;
    }

    public String getCompressLevel() {
        return compressLevel;
    }

    public String getZip4jEncryptType() {
        return zip4jEncryptType;
    }

    public static class Builder {
        /**
         * When not set, the tool is zip4j at zip4j_normal, and the encryption type stays null.
         */
        private String compressTools = "zip4j";
        private String compressLevel = "zip4j_normal";
        private String zip4jEncryptType;

        /**
         * Each add method returns the builder so calls chain; passing null stores null in place of
         * the default.
         */
        public Builder addCompressTools(String tools) {
            this.compressTools = tools;
            return this;
        }

        public Builder addCompressLevel(String level) {
            this.compressLevel = level;
            return this;
        }

        public Builder addZip4jEncryptType(String encryptType) {
            this.zip4jEncryptType = encryptType;
            return this;
        }

        public CompressConfig build() {
            return new CompressConfig(this);
        }
    }
}
