package dccoucare.main.main.st

import java.util.GregorianCalendar

/**
 * One blood-pressure record of a device's memory, as STReader.setMemory unpacks its 8 bytes:
 * the record number; the month and day (the 7-bit year since 2000 sits in their spare bits);
 * the hour and minute, whose top bit marks an irregular heartbeat and atrial fibrillation; then
 * systolic, diastolic and pulse.
 */
data class KPMemory(
    val number: Int,
    val month: Int,
    val day: Int,
    val hour: Int,
    val minute: Int,
    val systolic: Int,
    val diastolic: Int,
    val pulse: Int,
    val isIHB: Boolean,
    val isAfib: Boolean,
    val year: Int
) {
    fun getDate(): java.util.Date {
        return GregorianCalendar(2000 + year, month - 1, day, hour, minute).time
    }
}
