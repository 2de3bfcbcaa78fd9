/*
 * Three load states, each with an optional message that defaults to empty and is never read here.
 */
package com.xx.reader.mvvm

sealed class LoadState private constructor(private val message: String) {

	class Loading(msg: String = "") : LoadState(msg)

	class Success(msg:String="") : LoadState(msg)

	class Fail(msg: String = "") : LoadState(msg)
}
