/*
 * Declares an empty generic callback interface, contravariant in T.
 */
package com.xx.reader.common

interface Callback<in T> {

}
