/*
 * Runs the app under Robolectric on a simulated device built from system properties, replays a
 * scripted list of calls, and prints each call, its answer and the callbacks that follow. start
 * reads lpa.hal, lpa.hidl, lpa.slots, lpa.eid, lpa.info2 and lpa.offers to build the LpaDevice and
 * the server's offers. It then splits lpa.calls on semicolons and passes each call to carryOut,
 * refreshing the slots after each one. carryOut sends each call to a device control, to
 * QtiEuiccServiceImpl on a worker thread, or to IUimLpaService directly. find picks the method by
 * name and argument count, and convert turns words into typed arguments.
 */
package com.qualcomm.qti.lpa;

import android.service.euicc.EuiccProfileInfo;
import android.service.euicc.GetEuiccProfileInfoListResult;
import android.telephony.euicc.EuiccInfo;

import com.qualcomm.qti.lpa.host.LpaDevice;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The start: Robolectric hosts the app as Android would, with the stand-ins as its device, and
 * carries out the calls of -Dlpa.calls (see README). Not a test: surefire's default includes
 * skip it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class LpaStart {
    private LpaDevice mDevice;

    @Test
    public void start() throws Exception {
        boolean aidl = "aidl".equals(System.getProperty("lpa.hal", "hidl"));
        // lpa.hidl has the form 1.N, and substring(2) keeps N, so the default 1.3 becomes 3; AIDL
        // uses -1.
        int hidlVersion = aidl ? -1 : Integer.parseInt(
                System.getProperty("lpa.hidl", "1.3").substring(2));
        int slots = Integer.getInteger("lpa.slots", 1);
        HexFormat hex = HexFormat.of();
        mDevice = new LpaDevice(slots, hidlVersion,
                hex.parseHex(System.getProperty("lpa.eid", "89049032123451234512345678901235")),
                hex.parseHex(System.getProperty("lpa.info2", "bf2206810302020082030202")));
        try {
            // Offers are comma-separated and each reads id=iccid:name:provider. Appending "::" and
            // splitting with limit -1 always yields at least three parts, so missing fields become
            // empty strings; for example, CODE1=894...:Travel gives name Travel and an empty
            // provider.
            for (String offer : System.getProperty("lpa.offers", "").split(",")) {
                if (!offer.isBlank()) {
                    String[] idAndProfile = offer.trim().split("=", 2);
                    String[] profile = (idAndProfile[1] + "::").split(":", -1);
                    mDevice.smdp.offer(idAndProfile[0], profile[0], profile[1], profile[2]);
                }
            }
            for (int slot = 0; slot < slots; slot++) {
                System.out.println("slot " + slot + ": " + (aidl
                        ? "UimLpaAidl" + (mDevice.aidlHals[slot].bound() ? "" : " (not bound)")
                        : "UimLpaHidl, HAL 1." + hidlVersion
                                + (mDevice.hidlHals[slot].bound() ? "" : " (not bound)")));
            }
            for (String call : System.getProperty("lpa.calls", "").split(";")) {
                if (!call.isBlank()) {
                    System.out.println("> " + call.trim());
                    carryOut(call.trim().split("\\s+"));
                    mDevice.updateSlots();
                }
            }
        } finally {
            mDevice.close();
        }
    }

    private void carryOut(String[] words) throws Exception {
        String[] args = Arrays.copyOfRange(words, 2, words.length);
        // The first two words are matched together for the device controls; anything else falls
        // through to the radio, euicc and lpa forms below.
        switch (words[0] + " " + words[1]) {
            case "hal die":
                mDevice.halDies();
                printCallbacks(2);
                return;
            case "network on":
            case "network off":
                mDevice.network(words[1].equals("on"));
                printCallbacks(2);
                return;
            default:
                break;
        }
        if (words[0].equals("radio")) {
            // Takes the form radio <slot> <state>, then waits up to 2 s for the indication.
            mDevice.radio(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            printCallbacks(2);
        } else if (words[0].equals("euicc")) {
            Method method = find(QtiEuiccServiceImpl.class, words[1], args.length);
            Object[] values = convert(method, args);
            Object answer = LpaDevice.onWorker(() -> method.invoke(mDevice.euicc, values));
            System.out.println("= " + format(answer));
        } else if (words[0].equals("lpa")) {
            Method method = find(IUimLpaService.class, words[1], args.length);
            // A one-parameter method called with no words, such as registerCallback, gets the
            // device's callback; every other call gets its converted words.
            Object answer = method.getParameterCount() == 1 && args.length == 0
                    ? method.invoke(mDevice.lpa, mDevice.callback)
                    : method.invoke(mDevice.lpa, convert(method, args));
            System.out.println("= " + answer);
            // Only a request accepted with 0, other than registerCallback or deregisterCallback,
            // is followed by a wait of up to 10 s for callbacks.
            if (Integer.valueOf(0).equals(answer) && !words[1].endsWith("egisterCallback")) {
                printCallbacks(10);
            }
        } else {
            throw new IllegalArgumentException("unknown call: " + String.join(" ", words));
        }
    }

    /** Prints the callbacks as they come: the first within firstWait seconds, then until quiet. */
    private void printCallbacks(int firstWait) throws InterruptedException {
        // Each further callback is awaited for 1.5 s, and the loop stops at the first gap that
        // long.
        LpaDevice.Call call = mDevice.callbacks.poll(firstWait, TimeUnit.SECONDS);
        while (call != null) {
            StringBuilder line = new StringBuilder("  callback " + call.method() + "(");
            for (int i = 0; i < call.args().length; i++) {
                line.append(i == 0 ? "" : ", ").append(format(call.args()[i]));
            }
            System.out.println(line.append(")"));
            call = mDevice.callbacks.poll(1500, TimeUnit.MILLISECONDS);
        }
    }

    private static Method find(Class<?> type, String name, int argCount) {
        for (Method method : type.getMethods()) {
            // Takes the first public method with that name whose parameter count matches, or that
            // has one parameter when no words were given. Overloads with equal counts are taken in
            // whatever order getMethods returns them.
            if (method.getName().equals(name) && (method.getParameterCount() == argCount
                    || method.getParameterCount() == 1 && argCount == 0)) {
                return method;
            }
        }
        throw new IllegalArgumentException("no " + name + " with " + argCount + " arguments");
    }

    /** Arguments by parameter type; "SMDP" in one stands for the SM-DP+ stand-in's address. */
    private Object[] convert(Method method, String[] args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // The replacement runs on every word before conversion, so SMDP inside an activation
            // code such as 1$SMDP$CODE1 becomes the server's address.
            String arg = args[i].replace("SMDP", mDevice.smdp.address());
            if (types[i] == int.class) {
                values[i] = Integer.parseInt(arg);
            } else if (types[i] == boolean.class) {
                values[i] = Boolean.parseBoolean(arg);
            } else if (types[i] == byte[].class) {
                // A byte-array parameter gets the word's ASCII bytes, the way ICCIDs are passed.
                values[i] = arg.getBytes(StandardCharsets.US_ASCII);
            } else {
                // The word null gives a null String; any other parameter type receives the word as
                // a String.
                values[i] = arg.equals("null") ? null : arg;
            }
        }
        return values;
    }

    private static String format(Object value) {
        // Byte arrays print as lowercase hex. Object arrays recurse element by element, and
        // checking the builder's length adds a comma only after the first element.
        if (value instanceof byte[] bytes) {
            return HexFormat.of().formatHex(bytes);
        } else if (value instanceof Object[] array) {
            StringBuilder text = new StringBuilder("[");
            for (Object element : array) {
                text.append(text.length() == 1 ? "" : ", ").append(format(element));
            }
            return text.append("]").toString();
        } else if (value instanceof UimLpaProfile p) {
            return "{iccid=" + new String(p.geticcid(), StandardCharsets.US_ASCII)
                    + ", nickname=" + p.getNickname() + ", name=" + p.getProfileName()
                    + ", provider=" + p.getSpnName() + ", enabled=" + p.getProfileState()
                    + ", class=" + p.getProfileClass() + ", policy=" + p.getProfilePolicy() + "}";
        } else if (value instanceof UimLpaDownloadProgress p) {
            return "{status=" + p.mStatus + ", cause=" + p.mCause + ", progress=" + p.mProgress
                    + ", policyMask=" + p.mProfilePolicyMask + ", userConsent=" + p.mUserConsent
                    + ", name=" + p.mProfileName + ", consentType=" + p.mUserConsentType + "}";
        } else if (value instanceof GetEuiccProfileInfoListResult list) {
            return "{result=" + list.getResult() + ", profiles="
                    + format(list.getProfiles() == null ? null : list.getProfiles().toArray())
                    + "}";
        } else if (value instanceof EuiccProfileInfo p) {
            return "{iccid=" + p.getIccid() + ", nickname=" + p.getNickname() + ", provider="
                    + p.getServiceProviderName() + ", name=" + p.getProfileName() + ", state="
                    + p.getState() + ", class=" + p.getProfileClass() + ", policyRules="
                    + p.getPolicyRules() + "}";
        } else if (value instanceof EuiccInfo info) {
            return "EuiccInfo{" + info.getOsVersion() + "}";
        }
        // Anything unlisted, including null, falls through to String.valueOf.
        return String.valueOf(value);
    }
}
