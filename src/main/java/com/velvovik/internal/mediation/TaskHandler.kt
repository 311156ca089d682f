package com.velvovik.internal.mediation

/**
 * Runs a group of slots (tasks) of one load flow and takes part in choosing the winner.
 */
internal interface TaskHandler : ResponseHandler, Runnable {

    fun getTaskCount(): Int

    fun getTask(index: Int): MediationAdSlot

    fun onTaskCompleted(task: MediationAdSlot, completed: Boolean)

    fun onWinnerSelected(winner: MediationAdSlot, runnerUp: MediationAdSlot?)

    fun notifyWinner(winner: MediationAdSlot)

    override fun onResponse(slot: MediationAdSlot, loaded: Boolean) = onTaskCompleted(slot, loaded)
}
