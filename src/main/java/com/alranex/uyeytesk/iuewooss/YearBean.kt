/*
 * Holds one date string and six text fields as an immutable value.
 */
package com.alranex.uyeytesk.iuewooss

data class YearBean(
    val date: String,
    val summary: String,
    val job: String,
    val love: String,
    val money: String,
    val career: String,
    val health: String
)
