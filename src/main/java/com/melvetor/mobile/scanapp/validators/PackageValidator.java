/*
 * Validates a MobilePackage in a fixed order: connection, package numbers, barcode lengths,
 * selected event, then each input the event demands, and finally the event itself through
 * EventValidator. Each check sets a localized message and returns false at the first failure, so
 * one call reports one message. The boolean flag decides whether signature name and image are
 * enforced, and isPackageValid() passes true.
 */
package com.melvetor.mobile.scanapp.validators;

import android.content.Context;
import android.content.Intent;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Connection;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Event;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;
import com.melvetor.mobile.scanapp.engine.util.LanguageManager;
import com.melvetor.mobile.scanapp.ui.ProductionActivity;

import java.util.ArrayList;

public class PackageValidator
{
	private String mValidationMessage = "";
	private MobilePackage mMobilePackage;
	private Context mContext;

	/**
	 * Bounds are inclusive: a barcode of 3 or 50 characters passes, while one of 2 or 51 fails.
	 */
	public static final int MIN_BARCODE_LENGTH = 3;
	public static final int MAX_BARCODE_LENGTH = 50;

	public PackageValidator(Context context, MobilePackage mobilePackage)
	{
		mContext = context;
		mMobilePackage = mobilePackage;
	}

	private boolean isValid(boolean checkIfSignatureNeeded)
	{
		try {
			// The connection is looked up by the package's action center id, then through the
			// event mapped from an old event id, then by the current action center id. An id of -1
			// marks not found at each step.
			Connection c = DatabaseManager.Instance().getConnectionAdaptor().getByActionCenterId(mMobilePackage.get_actionCenterId());
			if (c.get_id() == -1) {
				// this might be old event
				Event oe = AcUtils.getNewEventByOldEventId(mMobilePackage);
				c = DatabaseManager.Instance().getConnectionAdaptor().getByActionCenterId(oe.get_fkActionCenterId());
			}
			if (c.get_id() == -1){
				c = DatabaseManager.Instance().getConnectionAdaptor().getByActionCenterId(AcUtils.GetCurrentActionCenterId(mContext));
			}

			// A missing connection (id -1) skips this block. A found but invalid one picks its
			// message by status 2, then status 3, then by a non-zero expireDate not after the
			// current epoch milliseconds, and otherwise the deleted message.
			if (!c.isValid() && c.get_id() != -1){
				Intent sendIntent = new Intent();
				sendIntent.setAction("TOAST_NOTIFICATION");
				if (c.get_status() == 2 ){
					mValidationMessage = LanguageManager.getString(mContext, "error_disconnected");
					return false;
				} else if (c.get_status() == 3 ){
					mValidationMessage = LanguageManager.getString(mContext, "error_blocked");
					return false;
				} else if (c.get_expireDate() != 0 && c.get_expireDate() <= System.currentTimeMillis()){
					mValidationMessage = LanguageManager.getString(mContext, "error_expired");
					return false;
				} else {
					mValidationMessage = LanguageManager.getString(mContext, "error_deleted_ac");
					return false;
				}


			}
		} catch (Exception e)
		{
			// Lookup errors are only printed, and validation goes on to the package checks below.
			e.printStackTrace();
		}


		if (mMobilePackage == null)
		{
			mValidationMessage = LanguageManager.getString(mContext, "validation_missing_package");
			return false;
		} else if (mMobilePackage.getNumbersString().length() <= 0)
		{
			mValidationMessage = LanguageManager.getString(mContext, "validation_no_package_numbers");
			return false;
		}

		//validate code length
		ArrayList<String> invalidBarcodes = new ArrayList<String>();
		for (String barcode : mMobilePackage.get_packageNumbers())
		{
			if ((barcode.length() < MIN_BARCODE_LENGTH || barcode.length() > MAX_BARCODE_LENGTH))
			{
				invalidBarcodes.add(barcode);
			}
		}
		// One bad barcode gives a specific message, e.g. "ab" gives invalid_barcode_min_3. Two or
		// more give the overview message whatever their lengths.
		if (invalidBarcodes.size() == 1)
		{
			String barcode = invalidBarcodes.get(0);
			if (barcode.length() < MIN_BARCODE_LENGTH)
			{
				mValidationMessage = LanguageManager.getString(mContext, "invalid_barcode_min_3");
			} else if (barcode.length() > MAX_BARCODE_LENGTH)
			{
				mValidationMessage = LanguageManager
						.getString(mContext, "invalid_barcode_max_50");
			}
			return false;
		} else if (invalidBarcodes.size() > 1)
		{
			mValidationMessage = LanguageManager.getString(mContext, "invalid_barcode_overview");
			return false;
		}

		// The event counts as selected if either its own code or the package's event code is above
		// zero.
		if (mMobilePackage.get_event() == null ||
				(mMobilePackage.get_event().get_code() <= 0 && mMobilePackage.get_event_code() <= 0))
		{
			mValidationMessage = LanguageManager.getString(mContext, "validation_no_event_selected");
			return false;
		} else
		{
			if(mMobilePackage.get_event().is_needComment()){
				if(mMobilePackage.get_comments().length() == 0){
					mValidationMessage = LanguageManager.getString(mContext, "validation_no_comments");
					return false;
				}
			}

			if(mMobilePackage.get_event().is_needDimensions()){
				// Dimensions are compared as the exact text "0", and any one of height, length or
				// width at "0" fails.
				if(mMobilePackage.get_height().equals("0")
						|| mMobilePackage.get_length().equals("0")
						|| mMobilePackage.get_width().equals("0")){

					mValidationMessage = LanguageManager.getString(mContext, "validation_no_measurements");
					return false;
				}
			}

			if(mMobilePackage.get_event().is_needPicture()){
				if(mMobilePackage.get_image() == null){
					mValidationMessage = LanguageManager.getString(mContext, "validation_no_picture");
					return false;
				}
			}

			// A signature counts as present if it has image bytes, or if the event code requires a
			// signature name and a name is filled in.
			boolean isThereSignature = (mMobilePackage.get_signature() != null
					&& mMobilePackage.get_signature().get_image().length > 0)
					|| (AcUtils.isSignatureNameMandatory(mContext, mMobilePackage.get_event().get_code())
					&& mMobilePackage.get_signature().get_name().length() > 0);




			if(isThereSignature){
				// With enforcement on, a mandatory signature name must also pass AcUtils.isName.
				if(checkIfSignatureNeeded && ! AcUtils.isName(mMobilePackage.get_signature().get_name()) && AcUtils.isSignatureNameMandatory(mContext, mMobilePackage.get_event().get_code())){
					mValidationMessage = LanguageManager.getString(mContext, "signature_error");
					return false;
				}
			}

			// Never register an oldEvent if newevent is containerEvent and
			//     Packages were processed in Virtual mode
			Event ev = AcUtils.getNewEventByOldEventId(mMobilePackage);
			// ProductionActivity.containerModeActive is a static flag read at call time, so the
			// result follows that screen's current mode.
			if (ev.is_needContainerId() && ProductionActivity.containerModeActive){
				mValidationMessage = LanguageManager.getString(mContext, "container_event_on_virtual_error");
				return false;
			}





			// An image is required when the event needs a signature or one was detected above, so
			// a name-only signature still fails here.
			if(checkIfSignatureNeeded && (mMobilePackage.get_event().is_needSignature() || isThereSignature)){
				if(mMobilePackage.get_signature() == null || mMobilePackage.get_signature().get_image().length == 0){

					mValidationMessage = LanguageManager.getString(mContext, "validation_no_signature");
					return false;
				}
			}

			if(mMobilePackage.get_event().is_needWeight()){
				if(mMobilePackage.get_weight().equals("0")){
					mValidationMessage = LanguageManager.getString(mContext, "validation_no_weight");
					return false;
				}
			}
		}

		return true;
	}

	public boolean isPackageValid()
	{
		if (isValid(true))
		{
			// The event is validated only after every package check passes, and its message
			// replaces this one on failure.
			EventValidator eventValidator = new EventValidator(mContext, mMobilePackage.get_event());
			if (!eventValidator.isEventValid())
			{
				mValidationMessage = eventValidator.getValidationMessage();
				return false;
			} else return true;
		} else return false;
	}
	public boolean isPackageValid(boolean checkIfSignatureNeeded)
	{
		if (isValid(checkIfSignatureNeeded))
		{
			EventValidator eventValidator = new EventValidator(mContext, mMobilePackage.get_event());
			if (!eventValidator.isEventValid())
			{
				// When the signature closes the event, the event's message is prefixed with
				// signature_closes_event and a blank line.
				if (mMobilePackage.get_event().is_signatureClosesEvent())
					mValidationMessage = LanguageManager.getString(mContext, "signature_closes_event") + "\n\n" + eventValidator.getValidationMessage();
				else mValidationMessage = eventValidator.getValidationMessage();
				return false;
			} else return true;
		} else return false;
	}

	public boolean isPackageSignatureValid()
	{
		// Checks only the signature image, apart from isValid, so a package can pass here yet fail
		// isPackageValid.
		if (mMobilePackage.get_signature() == null
				|| mMobilePackage.get_signature().get_image().length == 0)
		{
			mValidationMessage = LanguageManager.getString(mContext, "validation_no_signature");
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * Holds the message of the most recent failure. A passing call leaves it as it was.
	 */
	public String getValidationMessage()
	{
		return mValidationMessage;
	}

}
