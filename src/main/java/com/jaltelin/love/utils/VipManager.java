/*
 * Each method starts one background task with the configured IMEI, blocks the calling thread for
 * up to 5 seconds for its count, and compares that count with a configured limit. A true result
 * means the limit has been reached.
 */
package com.jaltelin.love.utils;

import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.services.GetAttachmentCount;
import com.jaltelin.love.services.GetMessageCount;
import com.jaltelin.love.services.GetSuperLikeCount;

import java.util.concurrent.TimeUnit;

public class VipManager {
    public static boolean GetLimitDay(){
        boolean rValue;
        int day;
        try{
            GetSuperLikeCount asyncTask = (GetSuperLikeCount) new GetSuperLikeCount().execute(AnalyticsApplication.getConfig().getImei());
            // Any failure, including the 5 second timeout, falls back to 100, which counts as
            // reaching the limit unless the configured limit is above 100.
            day = asyncTask.get(5000, TimeUnit.MILLISECONDS);
        }catch (Exception ex){
            day = 100;
        }

        // Example: a count of 3 against a limit of 5 gives false; a count of 5 gives true.
        rValue = day >= AnalyticsApplication.getConfig().getSuperlike();

        return rValue;
    }

    public static boolean GetLimitMessageDay(){
        boolean rValue;
        int day;
        try{
            GetMessageCount asyncTask = (GetMessageCount) new GetMessageCount().execute(AnalyticsApplication.getConfig().getImei());
            day = asyncTask.get(5000, TimeUnit.MILLISECONDS);
        }catch (Exception ex){
            day = 100;
        }

        rValue = day >= AnalyticsApplication.getConfig().getMaxMessage();

        return rValue;
    }

    public static boolean GetLimitAttachmentDay(){
        boolean rValue;
        int day;
        try{
            GetAttachmentCount asyncTask = (GetAttachmentCount) new GetAttachmentCount().execute(AnalyticsApplication.getConfig().getImei());
            day = asyncTask.get(5000, TimeUnit.MILLISECONDS);
        }catch (Exception ex){
            day = 100;
        }

        rValue = day >= AnalyticsApplication.getConfig().getMaxAttach();

        return rValue;
    }
}
