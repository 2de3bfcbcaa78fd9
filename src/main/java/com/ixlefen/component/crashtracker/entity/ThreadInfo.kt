/*
 * Holds a thread's name and id, neither readable outside this class.
 */
package com.ixlefen.component.crashtracker.entity

internal class ThreadInfo(private var name: String, private var id: String)
