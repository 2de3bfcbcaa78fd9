/*
 * Declares a generic interface with a type parameter but no members.
 */
package com.xx.reader.api.listener

interface QueryCallback<T>{
}
