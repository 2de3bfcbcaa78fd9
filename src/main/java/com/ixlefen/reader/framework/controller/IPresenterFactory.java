/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.ixlefen.reader.framework.controller;

public interface IPresenterFactory {

}
