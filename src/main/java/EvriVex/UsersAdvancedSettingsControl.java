/*
 * Loads and saves three account-lockout settings through the Redfish AccountService resource and
 * reports progress to UsersAdvancedSettingsInterface with numeric updateState codes. The threshold
 * is kept as the raw number; duration and counter-reset values are converted by
 * AccountLockoutSettingHelper into enum values on load and back to seconds on save. loadProfile
 * blocks its caller, while saveProfile sends its PATCH on a new thread, so its result callbacks
 * arrive from that thread. Setters are expected to be applied before saveProfile builds the
 * request body.
 */
package EvriVex;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.lang.L;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.text.AccountLockoutSettingHelper;

import java.util.HashMap;

public class UsersAdvancedSettingsControl {
    private IPMIInterfaceConfig ipmiInterfaceConfig;
    private UsersAdvancedSettingsInterface advancedSettingsListener;
    private RedfishHttpUtils utils;

    /**
     * Boxed values; the int getters unbox them, and thresholdEnum.toString() feeds the PATCH body
     * directly.
     */
    private Integer thresholdEnum;
    private Integer durationEnum;
    private Integer counterEnum;

    public UsersAdvancedSettingsControl(IPMIInterfaceConfig config, UsersAdvancedSettingsInterface listener) {
        ipmiInterfaceConfig = config;
        advancedSettingsListener = listener;
        utils = new RedfishHttpUtils();
        
        thresholdEnum = new Integer(0);
        durationEnum = new Integer(0);
        counterEnum = new Integer(0);
    }

    public int getThresholdEnum() { return thresholdEnum; }

    public int getDurationEnum() { return durationEnum; }

    public int getCounterEnum() { return counterEnum; }

    public void setThresholdEnum(int thresholdEnum) { this.thresholdEnum = thresholdEnum; }

    public void setDurationEnum(int durationEnum) { this.durationEnum = durationEnum; }

    public void setCounterEnum(int counterEnum) { this.counterEnum = counterEnum; }

    /**
     * Check if current threshold and reset after is enabled
     * @return true if they are not zero
     */
    public boolean isEnabledLockoutControl() { return thresholdEnum != 0 && counterEnum != 0; }

    /**
     * Compares the converted enum values, not seconds.
     */
    public boolean isValidCounterReset() { return counterEnum <= durationEnum; }

    /**
     * Load Advanced Settings profile
     */
    public void loadProfile(boolean updateMsg) {
        // Every path starts with state 2 and ends with state 0; code 3 carries the translated
        // progress messages.
        advancedSettingsListener.updateState(2, true);
        if(updateMsg) advancedSettingsListener.updateState(3, false,
                L.t("user.Loading_Advanced_Settings"));

        // Load data profile through Redfish
        String url = "https://" + RedfishHttpUtils.getUrlIP(ipmiInterfaceConfig.getIp()) + "/redfish/v1/AccountService/";
        try{
            // Send Get with profile
            int httpStatusCode = utils.sendRedfishGet(ipmiInterfaceConfig, url);

            // Any status from 200 to 210 counts as success for both load and save.
            if(200 <= httpStatusCode && httpStatusCode <= 210){
                // Load data to properties
                HashMap<String, String> entryMap = utils.getEntry();

                // A missing key yields null, and Integer.valueOf(null) throws into the catch
                // below. Fields are assigned in order, so a failure partway leaves the earlier
                // ones already updated.
                String thresholdStr = entryMap.get("AccountLockoutThreshold");
                String durationStr = entryMap.get("AccountLockoutDuration");
                String counterStr =  entryMap.get("AccountLockoutCounterResetAfter");

                // Parse all data to Integer
                thresholdEnum = Integer.valueOf(thresholdStr);
                durationEnum = AccountLockoutSettingHelper.getCounterInEnum(Integer.valueOf(durationStr));
                counterEnum = AccountLockoutSettingHelper.getCounterInEnum(Integer.valueOf(counterStr));


                if(updateMsg) advancedSettingsListener.updateState(3, false,
                        L.t("user.Loading_Advanced_Settings_done"));
            } else if(401 == httpStatusCode || 404 == httpStatusCode) { // Unauthorized or endpoint not found
                // Unauthorized and not-found send state 5 without a message, unlike other
                // failures.
                advancedSettingsListener.updateState(5, false);
            } else{
                advancedSettingsListener.updateState(3, false,
                        L.t("user.Loading_Advanced_Settings_failed"));
            }
        } catch (Exception e){
            e.printStackTrace();
            advancedSettingsListener.updateState(3, false,
                    L.t("user.Loading_Advanced_Settings_failed"));
        }

        // Placed after the try, so it runs after success, an error status or an exception alike.
        advancedSettingsListener.updateState(0, false);
    }

    /**
     * Save Advanced Settings profile
     */
    public void saveProfile() {
        // These two notices run on the caller's thread before the worker starts; everything after
        // comes from the worker thread.
        advancedSettingsListener.updateState(2, true);
        advancedSettingsListener.updateState(3, true,
                L.t("user.Saving_Advanced_Settings"));

        // Save data
        Thread updateThread = new Thread(() -> {
            String url = "https://" + RedfishHttpUtils.getUrlIP(ipmiInterfaceConfig.getIp()) + "/redfish/v1/AccountService/";


            try {

                // Numbers are written unquoted. With threshold 3 the body ends in
                // "AccountLockoutThreshold":3, and the duration and counter appear as seconds from
                // getCounterInSeconds.
                String body = String.format("{\"%s\":%s, \"%s\":%s, \"%s\":%s}",
                        "AccountLockoutCounterResetAfter",
                        AccountLockoutSettingHelper.getCounterInSeconds(counterEnum),
                        "AccountLockoutDuration",
                        AccountLockoutSettingHelper.getCounterInSeconds(durationEnum),
                        "AccountLockoutThreshold",
                        thresholdEnum.toString() );

                int httpStatusCode = utils.sendRedfishPatch(ipmiInterfaceConfig, url, body);

                if (200 <= httpStatusCode && httpStatusCode <= 210) {
                    advancedSettingsListener.updateState(3, true,
                            L.t("user.Saving_Advanced_Settings_done"));
                } else {
                    advancedSettingsListener.updateState(3, true,
                            L.t("user.Saving_Advanced_Settings_failed"));
                }

            } catch (Exception e) {
                e.printStackTrace();
                advancedSettingsListener.updateState(3, true,
                        L.t("user.Saving_Advanced_Settings_failed"));
            }
            // Sent after both outcomes and after an exception, closing the sequence that began
            // with state 2.
            advancedSettingsListener.updateState(1, true);
        });
        updateThread.start();
    }
}
