/*
 * Reports message status changes to a server in the background. It loads every stored message,
 * splits those with a nonzero entity state into status 1 and status 2 batches, and sends each
 * batch through ActionCenterCallManager.Send_Read_Status. Once a batch is accepted, each of its
 * messages gets entity state 0 and is written back with messagesAdaptor.add, so the next run no
 * longer picks it up. The status 1 batch goes first, and a rejected batch or any exception ends
 * the run with a retry, leaving unsent messages at their nonzero state.
 */
package com.melvetor.mobile.scanapp.service.workmanager

import android.content.Context
import android.content.Intent

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Message
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.Logger
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager

import java.util.ArrayList

class SendMessageStatusWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val tag = "SendMessageStatusWorker"

    override fun doWork(): Result {
        try {
            val dbManager = DatabaseManager.init(applicationContext)
            val allMessages = dbManager.messagesAdaptor.all
            val deliveredMessages = ArrayList<Message>()
            val readMessages = ArrayList<Message>()

            sortMessagesByStatus(allMessages, deliveredMessages, readMessages)
            // Returning here also skips the status 2 batch, which is sent on the retry along with
            // the still-pending status 1 messages.
            if (!sendDeliveredStatusMessages(deliveredMessages, dbManager)) return Result.retry()
            if (!sendReadStatusMessages(readMessages, dbManager)) return Result.retry()

            // A failed broadcast is only logged and does not turn a completed send into a retry.
            try {
                applicationContext.sendBroadcast(Intent("UPDATE_PRODUCTION_BADGES"))
            } catch (e: Exception){
                Logger.LogError(tag, e.message)
            }
            AcUtils.LogTime(applicationContext, tag, System.currentTimeMillis())
            return Result.success()
        } catch (e: Exception) {
            Logger.LogError(tag, e.message)
            return Result.retry()
        }
    }

    // Splits changed messages into delivered (status 1) and read (status 2)
    private fun sortMessagesByStatus(messages: ArrayList<Message>, deliveredMessages: ArrayList<Message>, readMessages: ArrayList<Message>) {
        // Messages whose status is neither 1 nor 2 go into neither list, even when their entity
        // state is nonzero.
        for (message in messages) if (message.get_entityState() != 0) {
            if (message.get_status() == 1) deliveredMessages.add(message) else if (message.get_status() == 2) readMessages.add(message)
        }
    }

    private fun sendDeliveredStatusMessages(deliveredMessages: ArrayList<Message>, dbManager: DatabaseManager): Boolean {
        if (deliveredMessages.size > 0) {
            val response = ActionCenterCallManager.Send_Read_Status(applicationContext, deliveredMessages, 1)
            // Entity states are reset only after the server accepts the whole batch, so a failed
            // call leaves every message in it pending.
            if (!response.is_successful()) return false
            for (deliveredMessage in deliveredMessages) {
                deliveredMessage.set_entityState(0)
                dbManager.messagesAdaptor.add(deliveredMessage)
            }
        }
        return true
    }

    private fun sendReadStatusMessages(readMessages: ArrayList<Message>, dbManager: DatabaseManager): Boolean {
        if (readMessages.size > 0) {
            val response = ActionCenterCallManager.Send_Read_Status(applicationContext, readMessages, 2)
            if (!response.is_successful()) return false
            for (readMessage in readMessages) {
                readMessage.set_entityState(0)
                dbManager.messagesAdaptor.add(readMessage)
            }
        }
        return true
    }
}
