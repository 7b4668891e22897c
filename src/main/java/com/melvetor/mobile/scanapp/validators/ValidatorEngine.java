package com.melvetor.mobile.scanapp.validators;

import android.content.Context;
import android.content.Intent;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.MobilePackage;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.BarcodeAlert;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.BarcodeRule;
import com.melvetor.mobile.scanapp.engine.util.AcUtils;

import java.util.ArrayList;

public class ValidatorEngine {

    /**
     * Gets all stored barcode rules
     * @param context - Application Context
     * @return - array list containing the rules
     */
    public static ArrayList<BarcodeRule> getShowableBarcodeRules(Context context){

        DatabaseManager manager = DatabaseManager.init(context);
        return manager.getBarcodeRuleAdaptor().getAll();
    }

    /**
     * Validates that the package numbers of a package match the current barcode rules
     * @param theContext - Application Context
     * @param thePackage - Package to validate
     * @return - the result of the first failed validation, or of the last one if none failed
     */
    public static ValidationRuleResult validatePackage(Context theContext, MobilePackage thePackage) {

        ValidationRuleResult result = new ValidationRuleResult();

        long acId = AcUtils.GetCurrentActionCenterId(theContext);
        DatabaseManager manager = DatabaseManager.init(theContext);

        ArrayList<BarcodeRule> rules = manager.getBarcodeRuleAdaptor().getAllByActionCenterId(acId);
        // With no rules for the action center, no number is checked and the new result is
        // returned.
        if(rules.size() > 0)
        {
            for(int i=0; i<thePackage.get_packageNumbers().size(); i++)
            {
                result = ValidatorEngine.validateBarcode(theContext, (String) thePackage.get_packageNumbers().get(i), AcUtils.GetCurrentActionCenterId(theContext));
                if(!result.is_valid())
                {
                    // first validation failure
                    sendAlert(theContext, result.get_alerts(), result.get_failMessage());
                    // Only the first failing number raises an alert and is returned.
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Validates that a barcode matches the barcode rules of an action center
     * @param theContext - Application Context
     * @param barcode - barcode to validate
     * @param actionCenterId - action center whose rules and alert settings are used
     * @return - the validation result with the configured alerts and fail message
     */
    public static ValidationRuleResult validateBarcode(Context theContext, String barcode, long actionCenterId) {

        ValidationRuleResult result = new ValidationRuleResult();

        DatabaseManager manager = DatabaseManager.init(theContext);
        ArrayList<BarcodeRule> rules = manager.getBarcodeRuleAdaptor().getAllByActionCenterId(actionCenterId);

        BarcodeAlert alert = manager.getBarcodeAlertAdaptor().getByActionCenterId(actionCenterId);

        result.set_action(alert.get_action());
        // Each flag adds a trailing comma, e.g. vibrate and sound give "vibrate,sound,"; sendAlert
        // matches on these words.
        String alerts = (alert.is_vibrate() ? "vibrate," : "") +
                (alert.is_displayMessage() ? "message,":"") +
                (alert.is_playSound() ? "sound,":"");
        result.set_alerts(alerts);

        if(barcode != null && !barcode.equals(""))
            result.set_failMessage(alert.get_message().replace("%barcode%", barcode));

        // A barcode is valid if it passes every check of at least one active rule; a failing rule
        // only marks it invalid and moves on to the next rule.
        for (BarcodeRule r : rules) {

            // Rules with id -1 or marked deleted never count.
            if (r.get_id() == -1 || r.is_deleted()) continue;

            // With any active rule present, an empty or null barcode fails at once and never gets
            // a fail message.
            if (barcode == null || barcode.equals("")){
                result.set_valid(false);
                break;
            }

            // A length of 0, and an empty prefix, suffix or contains value, each mean that check
            // is skipped.
            if (r.get_length() != 0) {
                if (barcode.length() != r.get_length()) {
                    result.set_valid(false);
                    continue;
                }
            }

            if (!r.get_prefix().equals("")) {
                if (!barcode.startsWith(r.get_prefix())) {
                    result.set_valid(false);
                    continue;
                }
            }

            if (!r.get_suffix().equals("")) {
                if (!barcode.endsWith(r.get_suffix())) {
                    result.set_valid(false);
                    continue;
                }
            }

            if (!r.get_contains().equals("")) {
                if (!barcode.contains(r.get_contains())) {
                    result.set_valid(false);
                    continue;
                }
            }

            // This is the first rule that passed all checks, so later rules can no longer make the
            // barcode invalid.
            result.set_valid(true);
            break;
        }

        return result;
    }

    /**
     * Each alert word found sends its own broadcast, so one failure can trigger several.
     */
    public static void sendAlert(Context context, String theAlert, String theMessage) {
        if(theAlert.contains(ValidationConstants.ValidationAlert.message.toString()))
        {
            // code to display a message
            Intent i = new Intent();
            i.setAction("DIALOG_NOTIFICATION");
            i.putExtra("DIALOG_NOTIFICATION", theMessage);
            context.sendBroadcast(i);
        }

        if(theAlert.contains(ValidationConstants.ValidationAlert.vibrate.toString()))
        {
            // code to vibrate
            Intent i = new Intent();
            i.setAction("VIBRATION_NOTIFICATION");
            context.sendBroadcast(i);
        }

        if(theAlert.contains(ValidationConstants.ValidationAlert.sound.toString()))
        {
            // code to play a sound
            Intent i = new Intent();
            i.setAction("SOUND_ALERT_NOTIFICATION");
            context.sendBroadcast(i);
        }
    }
}
