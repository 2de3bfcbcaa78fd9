/*
 * Result type for cloud note operations; it declares no members.
 */
package com.qq.reader.cservice.cloud;

public class CloudNoteResult {}
