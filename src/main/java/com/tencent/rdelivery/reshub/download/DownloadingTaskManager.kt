/*
 * Keeps a process-wide list of DownloadingTask objects so downloads can be found and cancelled by
 * resource id from any thread, with each list access synchronized on this object.
 */
package com.tencent.rdelivery.reshub.download

object DownloadingTaskManager {

    private val tasks = ArrayList<DownloadingTask>()

    fun unregisterTask(task: DownloadingTask) {
        removeTask(task)
    }

    fun registerTask(task: DownloadingTask) {
        addTask(task)
    }

    fun cancelTasks(resId: String): Boolean {
        var cancelSuccess = true
        val findTasks = findTasks(resId)
        // No registered task for the id counts as a failed cancel.
        if (findTasks.isEmpty()) {
            return false
        }
        // The loop runs on the filtered copy outside the lock, so tasks unregistered meanwhile do
        // not disturb it; any single failed cancel makes the whole result false.
        findTasks.forEach {
            if (!it.cancelDownload()) {
                cancelSuccess = false
            }
        }
        return cancelSuccess
    }

    @Synchronized
    private fun findTasks(resId: String): List<DownloadingTask> {
        return tasks.filter { it.resId == resId }
    }

    @Synchronized
    private fun removeTask(task: DownloadingTask) {
        tasks.removeAll { it === task }
    }

    @Synchronized
    private fun addTask(task: DownloadingTask) {
        tasks.add(task)
    }

}
