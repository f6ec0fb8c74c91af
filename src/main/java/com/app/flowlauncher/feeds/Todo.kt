/*
 * A to-do entry: its task text and whether it is done.
 */
package com.app.flowlauncher.feeds

data class Todo(val task: String, val isCompleted: Boolean)
