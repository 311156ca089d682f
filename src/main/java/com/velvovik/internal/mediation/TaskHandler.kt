package com.velvovik.internal.mediation

/**
 * Runs a group of slots (tasks) of one load flow and takes part in choosing the winner.
 */
interface TaskHandler : Runnable {
    val logTag: String

    fun getTaskCount(): Int

    fun getTask(index: Int): MediationAdSlot

    fun onTaskCompleted(task: MediationAdSlot, completed: Boolean)

    fun onWinnerSelected(winner: MediationAdSlot, runnerUp: MediationAdSlot?)

    fun notifyWinner(winner: MediationAdSlot)
}
