/*
 * Shared string keys, placeholder values, the success code and the log tag.
 */
package com.telsatro.record.constant

const val PATH = "path"
const val PID = "pid"
const val URL = "url"
const val COLLECTION = "collection"
const val HISTORY = "history"
const val MINE_CLASS = "mine_class"
const val START_FLAG = "start_flag"

const val EMPTY = ""
const val ZERO = 0
const val SUCCESS_CODE = 200

const val HOTSX = "hotsx"
