/*
 * Static entry points for a host game, each forwarding to the RewardManager singleton, its static
 * helpers, or the LocalDataStore record. init must be given a non-null context before
 * startTsConfig runs. Fragment counts are written and read through the same
 * LocalDataStore.getLocalData() record. A fragment write is followed by notifySpecialProgress on
 * the manager.
 */
package com.ixrenix.manager;

import android.content.Context;

import com.ixrenix.manager.arch.bean.RewardPopType;
import com.ixrenix.manager.listener.DataChangeListener;
import com.ixrenix.manager.listener.InterstitialListener;
import com.ixrenix.manager.listener.RewardVideoListener;
import com.ixrenix.manager.listener.TSConfigListener;

import app.analytics.LocalDataStore;
import app.analytics.AnalyticsHelper;
import app.model.GameEvent;

import java.util.HashMap;

import app.util.AdLog;

import app.reward.RewardManager;

public class TSCoinSDK {
   private static final String TAG = "TsCoin";

   public static boolean isNewUser() {
      return AnalyticsHelper.isNewInstall();
   }

   public static void addFragments(int count) {
      RewardManager manager = RewardManager.getInstance();
      AdLog.logVerbose("addFragments:" + count);
      // The count is stored before notifySpecialProgress runs, so the notification fires after the
      // local record already holds the new total.
      LocalDataStore.addFragments(LocalDataStore.getLocalData(), count);
      manager.notifySpecialProgress();
   }

   public static int getCurrentFragments() {
      // Reads from the same local data record that addFragments writes to.
      return LocalDataStore.getSpecialEleAddCount(LocalDataStore.getLocalData());
   }

   public static void finishGameLevel(int level) {
      AdLog.logVerbose("finishGameLevel");
      // Adds one to today's tally for the FINISH_LEVEL event in the local data record.
      LocalDataStore.incrementTaskTodayCount(LocalDataStore.getLocalData(), GameEvent.FINISH_LEVEL);
   }

   public static RewardPopType getRewardPopType() {
      AdLog.logVerbose("getRewardPopType");
      return RewardManager.getRewardPopType();
   }

   public static void showCashOutPage(int pageType) {
      RewardManager.showCashOutPage(pageType);
   }

   public static void showInterstitial(InterstitialListener listener) {
      RewardManager.showInterstitial(listener);
   }

   public static void showRewardVideo(int level, RewardVideoListener listener) {
      RewardManager.getInstance().showRewardVideo(level, listener);
   }

   public static void uploadLog(String key, HashMap<String, String> value) {
      RewardManager.getInstance().trackEvent(key, value);
   }

   public static void init(Context context, TSConfigListener listener) {
      try {
         // With a null context, startTsConfig is skipped and only a debug line is logged, so the
         // listener never reaches the manager.
         if (context != null) {
            RewardManager.getInstance().startTsConfig(context, listener);
            return;
         }

         AdLog.logDebug("init: Context is null!");
      } catch (Exception e) {
         AdLog.logDebug("TSCoin初始化失败");
         e.printStackTrace();
      }

   }

   public static void setDataChangeListener(DataChangeListener listener) {
      AdLog.logVerbose("setDataChangeListener");
      // A null listener is ignored rather than passed to setCoinChangeListener.
      if (listener != null) {
         RewardManager.getInstance().setCoinChangeListener(listener);
      }

   }
}
