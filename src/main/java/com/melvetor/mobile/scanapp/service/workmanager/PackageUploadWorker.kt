/*
 * Uploads locally stored scan packages to the server as a WorkManager job, in blocks of at most
 * ten per run. doWork uses the shared isProcessing flag to keep runs from overlapping. It returns
 * packages stuck at status 0 to status 1, takes a block at status 1 and marks it 0, drops packages
 * older than the configured day limit, and registers each remaining one through
 * ActionCenterCallManager. A registered package moves to status 2 and is then deleted along with
 * its photo files, while a failed one goes back to status 1. Broadcasts keep the UI informed, and
 * the job asks to be retried while any package rows remain.
 */
package com.melvetor.mobile.scanapp.service.workmanager

import android.content.Context
import android.content.Intent
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.melvetor.mobile.scanapp.engine.database.DatabaseManager
import com.melvetor.mobile.scanapp.engine.entities.MobilePackage
import com.melvetor.mobile.scanapp.engine.entities.RESTResponse
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.Graphics
import com.melvetor.mobile.scanapp.engine.util.Logger
import com.melvetor.mobile.scanapp.engine.util.Utils
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager
import java.io.File
import java.util.Calendar

class PackageUploadWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    companion object {
        // Variable used to avoid parallel uploads.
        @Volatile
        var isProcessing = false
    }

    private val tag = "PackageUploadWorker"
    /**
     * Upper bound on packages fetched per status query, so one run handles at most this many for
     * upload, for reset or for deletion.
     */
    private val packageSendBlockSize = 10

    override fun doWork(): Result {
        // The check and the set happen inside one lock on the companion object, so two workers
        // starting together cannot both see false and proceed.
        synchronized(PackageUploadWorker.Companion) {
            if (isProcessing) {
                // Returning success rather than retry keeps WorkManager from rescheduling this
                // duplicate run; the active run requests a retry itself if rows remain.
                return Result.success()
            }
            isProcessing = true
        }

        try {
            isProcessing = true

            Logger.LogDebug(tag, "Starting package uploader worker")
            AcUtils.LogTime(applicationContext, tag, System.currentTimeMillis())
            val databaseManager = DatabaseManager.init(applicationContext)
            val rowCount = databaseManager.packageAdaptor.count

            // With an empty table nothing is queried or changed, and the final count returns
            // success. resetPendingUploadStatus must run before the fetch, so packages left at
            // status 0 by a run that did not finish are back at status 1 and included.
            if (rowCount > 0) {
                // Clear flag.
                resetPendingUploadStatus()

                // Get packages.
                val packagesToUpload =
                    DatabaseManager.Instance().packageAdaptor.getAll(
                        1,
                        packageSendBlockSize
                    )

                Logger.LogDebug(tag, "Found " + packagesToUpload.size + " package(s) to upload.")

                if (packagesToUpload.size > 0) {
                    // Without a device ID nothing is sent, and the block stays at status 1 for a
                    // later run.
                    if (validDeviceID()) {
                        // Mark packages in queue.
                        setPackagesStatus(packagesToUpload, 0)

                        // Begin upload.
                        Logger.LogDebug(tag, "Beginning package upload")

                        // Cleanup if have old packages.
                        val filteredPacketsToUpload = cleanupOldPackages(packagesToUpload)

                        // Each package is handled on its own: an exception from one upload marks
                        // only that package as failed, and the loop moves on.
                        for (packageToUpload in filteredPacketsToUpload) {
                            try {
                                val uploadResult = uploadPackage(packageToUpload)

                                if (uploadResult) {
                                    // Success, delete photo and package from DB.
                                    doOnSuccessfulUpload(packageToUpload)
                                } else {
                                    // Failed upload: reset status & broadcast.
                                    doOnFailedUpload(packageToUpload)
                                }
                            } catch (ex: Exception) {
                                // Set status and broadcast
                                doOnFailedUpload(packageToUpload)
                            }
                        }
                    } else {
                        // Mark packages as not uploaded.
                        setPackagesStatus(packagesToUpload, 1)
                    }

                    // Delete successfully uploaded Packages.
                    deleteUploadedPackages()
                }
            }
        } catch (ex: Exception) {
            isProcessing = false
            Logger.LogError(tag, ex.message)
        }
        // Cleared on both the normal path and the exception path, so the next scheduled run can
        // start.
        isProcessing = false

        // Retry if table not empty.
        var databaseManager = DatabaseManager.init(applicationContext)
        // The count is taken again after processing. With 25 pending rows, for example, a block of
        // ten leaves 15, so the job asks WorkManager to retry and works through the table block by
        // block.
        val rowCount = databaseManager.packageAdaptor.count

        if (rowCount > 0) {
            return Result.retry()
        }
        return Result.success()
    }

    // Delete packages already marked as uploaded.
    private fun deleteUploadedPackages() {
        // Picks up packages left at status 2, meaning registered on the server but not removed,
        // for example when the deletion in doOnSuccessfulUpload threw. They are deleted without
        // being sent again.
        val uploadedPackages =
            DatabaseManager.Instance().packageAdaptor.getAll(
                2,
                packageSendBlockSize
            )

        for (packageToUpload in uploadedPackages) {
            doOnSuccessfulUpload(packageToUpload)
        }
    }

    // Resets uploading packages to not uploaded.
    private fun resetPendingUploadStatus() {
        // Status 0 means queued for upload. Packages still at 0 at the start of a run were left by
        // a run that did not finish, so they are put back to 1 to be fetched again; the image
        // status gets the same reset, but only when it is 0.
        val packagesToUpload =
            DatabaseManager.Instance().packageAdaptor.getAll(
                0,
                packageSendBlockSize
            )
        for (packageToUpload in packagesToUpload) {
            try {
                packageToUpload.set_packageStatus(1)

                DatabaseManager.Instance().packageAdaptor.setDBPackageStatus(
                    packageToUpload
                )

                if (packageToUpload.get_imageStatus() == 0) {
                    packageToUpload.set_imageStatus(1)
                    DatabaseManager.Instance().packageAdaptor.setDBImageStatus(packageToUpload)
                }

                Logger.LogDebug(tag, "Reset flag to NOT_UPLOADED for package.")
            } catch (ex: java.lang.Exception) {
                Logger.LogError(
                    tag,
                    "Failed to reset uploading flag for packages" + ex.message
                )
            }
        }
    }

    // Mark package as not uploaded. Add broadcast to update UI.
    private fun doOnFailedUpload(packageToUpload: MobilePackage) {
        Logger.LogError(tag, "Package upload failed. I will set the status to NOT_UPLOADED")
        // Status 1 puts the package back among those fetched by the next run's getAll(1, ...).
        packageToUpload.set_packageStatus(1)
        DatabaseManager.Instance().packageAdaptor.setDBPackageStatus(packageToUpload)

        // Broadcast fail event.
        val ipsIntent = Intent("PACKAGE_UPLOAD_FAILED")
        // The package id lets receivers of PACKAGE_UPLOAD_FAILED tell which package failed.
        ipsIntent.putExtra("package_id", packageToUpload.get_id())
        applicationContext.sendBroadcast(ipsIntent)
    }

    // Delete package photo and package. Add broadcast to update UI.
    private fun doOnSuccessfulUpload(packageToUpload: MobilePackage) {
        Logger.LogDebug(
            tag,
            "Package uploaded successfully -> I will delete package from local db."
        )

        // Delete package & update upload date.
        try {
            // Photo files go first, then the row. If any step throws, the remaining steps are
            // skipped and the row may stay at status 2, where deleteUploadedPackages finds it on a
            // later run.
            deleteSubEventsPhotos(packageToUpload)
            deletePhotoFile(packageToUpload)
            DatabaseManager.Instance().packageAdaptor.delete(packageToUpload)
            // LAST_UPLOAD_DATE_TIME is stored as epoch milliseconds in text form.
            DatabaseManager.Instance().applicationInfoAdaptor
                .set("LAST_UPLOAD_DATE_TIME", System.currentTimeMillis().toString())
        } catch (ex: java.lang.Exception) {
            Logger.LogError(tag, ex.message)
        }

        Logger.LogDebug(
            tag,
            "Package uploaded successfully -> Sending broadcast PACKAGE_UPLOADED."
        )

        // Broadcast.
        val ipsIntent = Intent("PACKAGE_UPLOADED")
        // This broadcast is sent even when the deletion above threw.
        applicationContext.sendBroadcast(ipsIntent)
    }

    // Upload package with photo.
    private fun uploadPackage(packageToUpload: MobilePackage): Boolean {
        var registered = false
        // PACKAGE_UPLOADING_STARTED goes out with the package id before any check, so it is also
        // sent for packages that end up failing.
        val ipsIntent = Intent("PACKAGE_UPLOADING_STARTED")
        ipsIntent.putExtra("package_id", packageToUpload.get_id())
        applicationContext.sendBroadcast(ipsIntent)
        try {
            // A package without package numbers is never sent and counts as a failure.
            if (packageToUpload.get_packageNumbers().size <= 0) {
                return false
            }
            // Only status 0 (queued) triggers a server call. Status 2 means the package was
            // already registered, so it is reported as success without a call, and any other
            // status fails. For example, status 0 with a successful response returns true and
            // moves to 2, while status 1 returns false.
            if (packageToUpload.get_packageStatus() == 0) {
                val registerEventResp: RESTResponse = ActionCenterCallManager.RegisterEvent(
                    applicationContext,
                    packageToUpload,
                    getUploadImageForPackage(packageToUpload),
                    true
                )
                if (!registerEventResp.is_successful) {
                    return false
                }
                registered = true
            } else if (packageToUpload.get_packageStatus() != 2) {
                return false
            }
        } catch (exc: Throwable) {
            return false
        }
        // Storing status 2 before the caller deletes the package means a failed deletion leaves a
        // row that deleteUploadedPackages can remove without registering it again.
        try {
            if (registered) {
                packageToUpload.set_packageStatus(2)
                DatabaseManager.Instance().packageAdaptor.setDBPackageStatus(packageToUpload)
            } else {
                // Log
                Logger.LogDebug(
                    tag,
                    "Package already uploaded, skipping."
                )
            }
        } catch (ex2: Throwable) {
            // The package is on the server; errors here don't change the result.
        }
        return true
    }

    /**
     * Returns an empty array when the package has no image path, the file does not exist or
     * resizing throws, and that empty array is what RegisterEvent receives.
     */
    private fun getUploadImageForPackage(packageToUpload: MobilePackage): ByteArray {
        var imageToSend: ByteArray = ByteArray(0)
        try {
            // Get event photo.
            if (packageToUpload.get_image() != null && packageToUpload.get_image() != "") {
                Logger.LogDebug(
                    tag,
                    "Package picture upload BEGIN."
                )

                if (File(packageToUpload.get_image()).exists()) {
                    // When the device has a camera and the stored image has more megapixels than
                    // the main camera's maximum, the target size is the package's image size times
                    // the reduced sample size; otherwise the package's own image size is used.
                    // Math.nextUp adds a tiny tolerance to the comparison.
                    if (Graphics.checkCameraHardware(applicationContext)
                        && !(Graphics.getImageMP(packageToUpload.get_image())
                                <= Math.nextUp(Graphics.getMainCameraMaxMP()))
                    ) {
                        val inSample =
                            Graphics.getReducedImageInSampleSize(packageToUpload.get_image())
                        imageToSend = Graphics.resizeImage(
                            applicationContext,
                            packageToUpload.get_image(),
                            packageToUpload.get_imageSize() * inSample, 1
                        )
                    } else {
                        imageToSend = Graphics.resizeImage(
                            applicationContext,
                            packageToUpload.get_image(),
                            packageToUpload.get_imageSize(), 1
                        )
                    }
                }
            }
        } catch (ex: java.lang.Exception) {
            Logger.LogError(
                tag,
                "Package picture upload failed",
                ex
            )
        }
        return imageToSend
    }

    /**
     * Returns a copy of the list without packages dated at or before now minus
     * KeepPackageDaysLimit days, and deletes those rows from the database without uploading them.
     * A null, empty or -1 limit turns the cleanup off. Example: with a limit of 7, a package dated
     * 8 days ago gives a negative difference and is deleted, while one dated 6 days ago is kept.
     */
    private fun cleanupOldPackages(packagesToUpload: ArrayList<MobilePackage>): ArrayList<MobilePackage> {
        val filteredPacketList = ArrayList<MobilePackage>()
        // Working on a copy lets the loop iterate the original list while removing from the
        // filtered one.
        filteredPacketList.addAll(packagesToUpload)

        val daysLimitString =
            Utils.getSpecificGlobalProperty(applicationContext, "KeepPackageDaysLimit")

        if (daysLimitString != null &&
            daysLimitString != "" &&
            daysLimitString != "-1"
        ) {
            for (packageToUpload in packagesToUpload) {
                // A value that is not an integer throws NumberFormatException here, which reaches
                // the catch in doWork and ends this run. The block is already at status 0 and is
                // reset at the start of the next run.
                val daysLimit = Integer.parseInt(daysLimitString)
                val fromDateCal = Calendar.getInstance()
                fromDateCal.add(Calendar.DATE, -daysLimit)

                val packageDateCal = Calendar.getInstance()
                packageDateCal.time = packageToUpload.get_date()

                // The difference is in milliseconds, and only its sign is used.
                val daysDiff = packageDateCal.timeInMillis - fromDateCal.timeInMillis
                if (daysDiff <= 0) {
                    // Delete package.
                    DatabaseManager.init(applicationContext).packageAdaptor.delete(packageToUpload)
                    // Remove from list of packages to be sent.
                    filteredPacketList.remove(packageToUpload)
                }
            }

            // Update UI.
            if (filteredPacketList.size != packagesToUpload.size) {
                // One PACKAGE_DELETED broadcast covers the whole batch, and it is sent only if
                // something was removed.
                val ipsIntent = Intent("PACKAGE_DELETED")
                applicationContext.sendBroadcast(ipsIntent)
            }
        }

        return filteredPacketList
    }

    /**
     * Errors are caught per package, so one failed write does not stop the rest.
     */
    private fun setPackagesStatus(
        packagesToUpload: ArrayList<MobilePackage>,
        packageStatus: Int,
    ) {
        for (packageToUpload in packagesToUpload) {
            try {
                packageToUpload.set_packageStatus(packageStatus)

                DatabaseManager.Instance().packageAdaptor.setDBPackageStatus(
                    packageToUpload
                )
            } catch (ex: java.lang.Exception) {
                Logger.LogError(
                    tag,
                    "Failed to mark packages for uploading flag." + ex.message
                )
            }
        }
    }

    /**
     * Any exception from Utils.DeviceID counts as having no device ID.
     */
    private fun validDeviceID(): Boolean {
        var validId = false
        try {
            val deviceId = Utils.DeviceID(applicationContext)
            if (deviceId != null && deviceId != "") {
                validId = true
            }
        } catch (ex: Exception) {
            Logger.LogError(tag, "Invalid device ID.")
        }
        return validId
    }

    /**
     * Sub-event photos whose file names Utils.isScanAppPicture rejects are left on disk.
     */
    private fun deleteSubEventsPhotos(packageToUpload: MobilePackage) {
        // Delete photo files on the disk if exists on SubEvents.
        for (subEvent in packageToUpload.get_selectedSubEvents()) {
            // Check if subEvent has photo & exists in app folder.
            if (subEvent.get_inputPhotoPath() != null
                && subEvent.get_inputPhotoPath() != ""
                && Utils.isScanAppPicture(
                    Utils.getFileNameFromPath(subEvent.get_inputPhotoPath())
                )
            ) {
                // File.delete returns false rather than throwing when the file is missing, and the
                // result is not checked, so the success log is written either way.
                try {
                    // Delete the event photo file from the disk.
                    File(subEvent.get_inputPhotoPath()).delete()

                    // Log.
                    val msg = String.format(
                        "Delete SubEvent photo. Photo path=%s.",
                        subEvent.get_inputPhotoPath()
                    )
                    Logger.LogDebug(tag, msg)
                } catch (ex: java.lang.Exception) {
                    // Log.
                    val msg = String.format(
                        "Failed to delete SubEvent photo. Photo path=%s.",
                        subEvent.get_inputPhotoPath()
                    )
                    Logger.LogError(tag, msg, ex)
                }
            }
        }
    }

    /**
     * Applies the same file-name check as for sub-event photos, this time to the package's main
     * image.
     */
    private fun deletePhotoFile(packageToUpload: MobilePackage) {
        if (packageToUpload.get_image() != null
            && packageToUpload.get_image() != ""
            && Utils.isScanAppPicture(Utils.getFileNameFromPath(packageToUpload.get_image()))
        ) {
            try {
                File(packageToUpload.get_image()).delete()
            } catch (ex: java.lang.Exception) {
                Logger.LogError(tag, "Failed to delete Event photo.", ex)
            }
        }
    }
}
