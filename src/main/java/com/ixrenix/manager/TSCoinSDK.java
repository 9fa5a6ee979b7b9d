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

/**
 * Static entry points that forward to RewardManager and LocalDataStore.
 */
public class TSCoinSDK {
   private static final String TAG = "TsCoin";

   public static boolean isNewUser() {
      return AnalyticsHelper.isNewUser();
   }

   public static void addFragments(int count) {
      RewardManager manager = RewardManager.INSTANCE;
      AdLog.logVerbose("addFragments:" + count);
      // The count is stored before notifying, so listeners read the updated total.
      LocalDataStore.addFragments(LocalDataStore.getDefault(), count);
      manager.notifyFragmentsChanged();
   }

   public static int getCurrentFragments() {
      return RewardManager.getCurrentFragments();
   }

   public static void finishGameLevel(int level) {
      AdLog.logVerbose("finishGameLevel");
      LocalDataStore.recordEvent(LocalDataStore.getDefault(), GameEvent.FINISH_LEVEL);
   }

   public static RewardPopType getRewardPopType() {
      AdLog.logVerbose("getRewardPopType");
      return RewardManager.getRewardPopType();
   }

   public static void showCashOutPage(int level) {
      RewardManager.showCoinCashOut(level);
   }

   public static void showInterstitial(InterstitialListener listener) {
      RewardManager.showCoinInterstitial(listener);
   }

   public static void showRewardVideo(int level, RewardVideoListener listener) {
      RewardManager.INSTANCE.showCoinRewardVideo(level, listener);
   }

   public static void uploadLog(String key, HashMap<String, String> value) {
      RewardManager.INSTANCE.uploadLog(key, value);
   }

   /**
    * Exceptions are caught and logged, so init never throws an Exception to the caller. A null
    * context only logs and starts nothing.
    */
   public static void init(Context context, TSConfigListener listener) {
      try {
         if (context != null) {
            RewardManager.INSTANCE.startTsConfig(context, listener);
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
      // A null listener is ignored, and no call reaches RewardManager.
      if (listener != null) {
         RewardManager.INSTANCE.setDataChangeListener(listener);
      }

   }
}
