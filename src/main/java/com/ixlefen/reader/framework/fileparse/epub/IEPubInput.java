/*
 * Declares no members; EPubSingleInput implements it as a type tag.
 */
package com.ixlefen.reader.framework.fileparse.epub;

public interface IEPubInput {
}
