// Stand-in for the device that hosts the app, which cannot be had here: under Robolectric it sets
// up the telephony slots, the network, one card per slot behind the LPA HAL stand-in (AIDL, or
// HIDL at a chosen version) and the SM-DP+ stand-in, then creates and binds both services from
// the manifest, as the framework and an LPA app would. Used by the start and by the tests.
package com.qualcomm.qti.lpa.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.telephony.UiccPortInfo;
import android.telephony.UiccSlotInfo;

import com.qualcomm.qti.lpa.IUimLpaService;
import com.qualcomm.qti.lpa.IUimLpaServiceCallback;
import com.qualcomm.qti.lpa.QtiEuiccServiceImpl;
import com.qualcomm.qti.lpa.UimLpaService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowSystemProperties;

public class LpaDevice {
    /** One callback to the LPA app: its method name and arguments. */
    public record Call(String method, Object[] args) {
    }

    public final Context context = RuntimeEnvironment.getApplication();
    public final UimLpaCard[] cards;
    public final FakeUimLpaAidlHal[] aidlHals;
    public final FakeUimLpaHidlHal[] hidlHals;
    public final FakeSmdpServer smdp;
    public QtiEuiccServiceImpl euicc;
    public UimLpaService lpaService;
    /** The LPA app's view of UimLpaService: the binder that onBind returned. */
    public IUimLpaService lpa;
    /** The LPA app's callback: it queues every call it gets. */
    public final LinkedBlockingQueue<Call> callbacks = new LinkedBlockingQueue<>();
    public final IUimLpaServiceCallback callback = (IUimLpaServiceCallback) Proxy.newProxyInstance(
            IUimLpaServiceCallback.class.getClassLoader(),
            new Class<?>[] {IUimLpaServiceCallback.class}, (proxy, method, args) -> {
                if (method.getName().equals("asBinder")) {
                    return null;
                }
                callbacks.add(new Call(method.getName(), args));
                return null;
            });
    private final TelephonyManager[] mSlotTelephony;

    /**
     * A device with the given slots, each holding a card with this EID (its last byte plus the
     * slot) and euicc_info2, behind the AIDL HAL when hidlVersion is negative, else behind the
     * HIDL HAL at 1.hidlVersion.
     */
    public LpaDevice(int slots, int hidlVersion, byte[] eid, byte[] euiccInfo2) throws Exception {
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        shadowOf(tm).setPhoneCount(slots);
        shadowOf(tm).setActiveModemCount(slots);
        cards = new UimLpaCard[slots];
        aidlHals = new FakeUimLpaAidlHal[slots];
        hidlHals = new FakeUimLpaHidlHal[slots];
        mSlotTelephony = new TelephonyManager[slots];
        SubscriptionInfo[] subscriptions = new SubscriptionInfo[slots];
        if (hidlVersion < 0) {
            ShadowSystemProperties.override("ro.board.api_level", "34");
        }
        for (int slot = 0; slot < slots; slot++) {
            byte[] slotEid = eid.clone();
            slotEid[slotEid.length - 1] += slot;
            cards[slot] = new UimLpaCard(slotEid, euiccInfo2, "", "lpa.ds.gsma.com");
            if (hidlVersion < 0) {
                aidlHals[slot] = new FakeUimLpaAidlHal(slot, cards[slot]);
            } else {
                hidlHals[slot] = new FakeUimLpaHidlHal(slot, hidlVersion, cards[slot]);
            }
            // Subscription ids start at 1, as Android's do, so they differ from the slot index.
            mSlotTelephony[slot] = new TelephonyManager(context, slot + 1);
            shadowOf(tm).setTelephonyManagerForSubscriptionId(slot + 1, mSlotTelephony[slot]);
            subscriptions[slot] = SubscriptionInfoBuilder.newBuilder().setId(slot + 1)
                    .setSimSlotIndex(slot).buildSubscriptionInfo();
        }
        shadowOf(context.getSystemService(SubscriptionManager.class))
                .setActiveSubscriptionInfos(subscriptions);
        // Android gives a manager for any id, also for 0, which no subscription has.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(0, new TelephonyManager(context, 0));
        updateSlots();
        smdp = new FakeSmdpServer();
        euicc = onMain(() -> Robolectric.buildService(QtiEuiccServiceImpl.class).create().get());
        lpaService = onMain(() -> Robolectric.buildService(UimLpaService.class).create().get());
        lpa = IUimLpaService.Stub.asInterface(onMain(() -> lpaService.onBind(new Intent())));
    }

    /** Runs the task on the main looper's thread, as Android runs a service's life cycle. */
    public static <T> T onMain(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        new Handler(Looper.getMainLooper()).post(future);
        return future.get(20, TimeUnit.SECONDS);
    }

    /** Runs the task on a worker thread, as the framework's executor calls the eUICC service. */
    public static <T> T onWorker(Callable<T> task) throws Exception {
        return Executors.newSingleThreadExecutor().submit(task).get(60, TimeUnit.SECONDS);
    }

    /** The next callback of that name, passing over the others before it; null after 20 s. */
    public Call await(String method) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        Call call;
        do {
            call = callbacks.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        } while (call != null && !call.method().equals(method));
        return call;
    }

    /**
     * Telephony's UICC slot info follows the cards: each slot an eUICC with port 0 on logical
     * slot i, holding the ICCID of the card's enabled profile, or none (null).
     */
    public void updateSlots() {
        UiccSlotInfo[] slots = new UiccSlotInfo[cards.length];
        for (int slot = 0; slot < cards.length; slot++) {
            UimLpaCard.Profile enabled = cards[slot].enabledProfile();
            List<UiccPortInfo> ports = new ArrayList<>();
            ports.add(new UiccPortInfo(enabled == null ? null : enabled.iccid, 0, slot, true));
            slots[slot] = new UiccSlotInfo(true, "", UiccSlotInfo.CARD_STATE_INFO_PRESENT,
                    false, false, ports);
        }
        shadowOf(context.getSystemService(TelephonyManager.class)).setUiccSlotsInfo(slots);
    }

    /** A radio power change (0 off, 1 on, 2 unavailable) reported to the slot's listener. */
    public void radio(int slot, int state) {
        ((TelephonyCallback.RadioPowerStateListener) shadowOf(mSlotTelephony[slot])
                .getLastTelephonyCallback()).onRadioPowerStateChanged(state);
    }

    /** No active network, or a connected one announced to every network callback. */
    public void network(boolean on) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
        if (on) {
            for (ConnectivityManager.NetworkCallback nwCallback :
                    shadowOf(cm).getNetworkCallbacks()) {
                nwCallback.onAvailable(ShadowNetwork.newInstance(1));
            }
        }
    }

    /** Every slot's HAL dies, then comes back. */
    public void halDies() throws Exception {
        for (int slot = 0; slot < cards.length; slot++) {
            if (aidlHals[slot] != null) {
                aidlHals[slot].die();
            } else {
                hidlHals[slot].die();
            }
        }
    }

    public void close() {
        smdp.stop();
        for (FakeUimLpaAidlHal hal : aidlHals) {
            if (hal != null) {
                hal.withdraw();
            }
        }
    }
}
