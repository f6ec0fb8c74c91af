package com.app.flowlauncher.feeds

/**
 * A calendar event of today: time is the formatted start, eventId the calendar row id.
 */
data class MeetingModel(
    val title: String?,
    val time: String?,
    val color: Int,
    val eventId: String?
)
