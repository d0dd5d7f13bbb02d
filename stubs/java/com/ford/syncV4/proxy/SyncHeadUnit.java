// Stand-in for the car's SYNC head unit (a device; not rebuilt, only played): it keeps what the
// connected app put on the car's screen, menu and voice engine, answers each request the proxy
// sends as the unit would (SUCCESS, or INVALID_ID / IGNORED / REJECTED where the request does not
// fit its state; TIMED_OUT for a list nobody picks from in time), and turns the driver's actions
// into the notifications the unit sends. Answers and notifications arrive later on the main
// looper, as they arrive later from the car.
package com.ford.syncV4.proxy;

import android.os.Handler;
import android.os.Looper;

import com.ford.syncV4.proxy.interfaces.IProxyListenerALM;
import com.ford.syncV4.proxy.rpc.AddCommand;
import com.ford.syncV4.proxy.rpc.Alert;
import com.ford.syncV4.proxy.rpc.Choice;
import com.ford.syncV4.proxy.rpc.CreateInteractionChoiceSet;
import com.ford.syncV4.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.ford.syncV4.proxy.rpc.DeleteCommand;
import com.ford.syncV4.proxy.rpc.DeleteInteractionChoiceSet;
import com.ford.syncV4.proxy.rpc.OnButtonEvent;
import com.ford.syncV4.proxy.rpc.OnButtonPress;
import com.ford.syncV4.proxy.rpc.OnCommand;
import com.ford.syncV4.proxy.rpc.OnDriverDistraction;
import com.ford.syncV4.proxy.rpc.OnHMIStatus;
import com.ford.syncV4.proxy.rpc.PerformInteraction;
import com.ford.syncV4.proxy.rpc.PerformInteractionResponse;
import com.ford.syncV4.proxy.rpc.SetGlobalProperties;
import com.ford.syncV4.proxy.rpc.SetMediaClockTimer;
import com.ford.syncV4.proxy.rpc.Show;
import com.ford.syncV4.proxy.rpc.SoftButton;
import com.ford.syncV4.proxy.rpc.Speak;
import com.ford.syncV4.proxy.rpc.SubscribeButton;
import com.ford.syncV4.proxy.rpc.TTSChunk;
import com.ford.syncV4.proxy.rpc.UnsubscribeButton;
import com.ford.syncV4.proxy.rpc.enums.AudioStreamingState;
import com.ford.syncV4.proxy.rpc.enums.ButtonEventMode;
import com.ford.syncV4.proxy.rpc.enums.ButtonName;
import com.ford.syncV4.proxy.rpc.enums.ButtonPressMode;
import com.ford.syncV4.proxy.rpc.enums.DriverDistractionState;
import com.ford.syncV4.proxy.rpc.enums.HMILevel;
import com.ford.syncV4.proxy.rpc.enums.InteractionMode;
import com.ford.syncV4.proxy.rpc.enums.Result;
import com.ford.syncV4.proxy.rpc.enums.TriggerSource;
import com.ford.syncV4.proxy.rpc.enums.UpdateMode;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Requests come in through receive, which updates the kept screen, menu, button and choice-set
 * state and queues one reply, except an Alert with soft buttons, which is answered only when
 * pressSoftButton hits one of its buttons, and a PerformInteraction that is accepted, which waits
 * for pickChoice, say or its delayed timeout. Every answer and notification goes through post,
 * which does nothing while no app is registered and drops a queued delivery if that app has
 * unregistered or been replaced before it runs. That means register must come first: it resets the
 * level to HMI_NONE and re-sends the distraction state. The static instance behind get() is
 * swapped by replace().
 */
public class SyncHeadUnit {

    private static SyncHeadUnit car = new SyncHeadUnit();

    /** The car the phone is in. */
    public static SyncHeadUnit get() {
        return car;
    }

    /** A fresh car, with nothing on its screen (a test's own start). */
    public static void replace() {
        car = new SyncHeadUnit();
    }

    private Handler bus;
    private SyncProxyALM app;
    private HMILevel hmiLevel = HMILevel.HMI_NONE;
    private AudioStreamingState audio = AudioStreamingState.NOT_AUDIBLE;
    private DriverDistractionState distraction = DriverDistractionState.DD_OFF;

    private String mainField1 = "";
    private String mainField2 = "";
    private String mediaTrack = "";
    private Vector<SoftButton> softButtons = new Vector<>();
    private UpdateMode clockMode = UpdateMode.CLEAR;
    private String clockStart = "";
    private final Map<Integer, AddCommand> commands = new LinkedHashMap<>();
    private final Set<ButtonName> subscribed = EnumSet.noneOf(ButtonName.class);
    private final Map<Integer, CreateInteractionChoiceSet> choiceSets = new LinkedHashMap<>();
    private PerformInteraction interaction;
    private Alert alert;
    private SetGlobalProperties globalProperties;
    private final List<String> spoken = new ArrayList<>();

    // ---- connection ----

    void register(SyncProxyALM proxy) {
        app = proxy;
        hmiLevel = HMILevel.HMI_NONE;
        audio = AudioStreamingState.NOT_AUDIBLE;
        sendHmiStatus();
        setDriverDistraction(distraction);
    }

    void unregister(SyncProxyALM proxy) {
        if (app == proxy) {
            app = null;
            commands.clear();
            subscribed.clear();
            choiceSets.clear();
            interaction = null;
            alert = null;
            softButtons = new Vector<>();
            mainField1 = mainField2 = mediaTrack = "";
            clockMode = UpdateMode.CLEAR;
        }
    }

    // ---- requests ----

    void receive(SyncProxyALM proxy, RPCRequest request) {
        Integer id = request.getCorrelationID();
        Result result = Result.SUCCESS;
        switch (request.getFunctionName()) {
            case "Show":
                Show show = (Show) request;
                if (show.getMainField1() != null) mainField1 = show.getMainField1();
                if (show.getMainField2() != null) mainField2 = show.getMainField2();
                if (show.getMediaTrack() != null) mediaTrack = show.getMediaTrack();
                if (show.getSoftButtons() != null) softButtons = new Vector<>(show.getSoftButtons());
                break;
            case "AddCommand":
                AddCommand add = (AddCommand) request;
                if (commands.containsKey(add.getCmdID())) result = Result.INVALID_ID;
                else commands.put(add.getCmdID(), add);
                break;
            case "DeleteCommand":
                if (commands.remove(((DeleteCommand) request).getCmdID()) == null) result = Result.INVALID_ID;
                break;
            case "SubscribeButton":
                if (!subscribed.add(((SubscribeButton) request).getButtonName())) result = Result.IGNORED;
                break;
            case "UnsubscribeButton":
                if (!subscribed.remove(((UnsubscribeButton) request).getButtonName())) result = Result.IGNORED;
                break;
            case "CreateInteractionChoiceSet":
                CreateInteractionChoiceSet set = (CreateInteractionChoiceSet) request;
                if (choiceSets.containsKey(set.getInteractionChoiceSetID())) result = Result.INVALID_ID;
                else choiceSets.put(set.getInteractionChoiceSetID(), set);
                reply(new CreateInteractionChoiceSetResponse(id, result));
                return;
            case "DeleteInteractionChoiceSet":
                if (choiceSets.remove(((DeleteInteractionChoiceSet) request).getInteractionChoiceSetID()) == null) {
                    result = Result.INVALID_ID;
                }
                break;
            case "PerformInteraction":
                PerformInteraction pi = (PerformInteraction) request;
                if (interaction != null) result = Result.REJECTED;
                for (Integer setId : pi.getInteractionChoiceSetIDList()) {
                    if (!choiceSets.containsKey(setId)) result = Result.INVALID_ID;
                }
                if (result != Result.SUCCESS) {
                    reply(new PerformInteractionResponse(id, result));
                } else {
                    interaction = pi;
                    speak(pi.getInitialPrompt());
                    bus().postDelayed(() -> {
                        if (interaction == pi) {
                            interaction = null;
                            reply(new PerformInteractionResponse(id, Result.TIMED_OUT));
                        }
                    }, pi.getTimeout());
                }
                return;
            case "Alert":
                Alert a = (Alert) request;
                speak(a.getTtsChunks());
                if (a.getSoftButtons() != null && !a.getSoftButtons().isEmpty()) {
                    alert = a;
                    return;
                }
                break;
            case "Speak":
                speak(((Speak) request).getTtsChunks());
                break;
            case "SetGlobalProperties":
                globalProperties = (SetGlobalProperties) request;
                break;
            case "SetMediaClockTimer":
                SetMediaClockTimer clock = (SetMediaClockTimer) request;
                if (clock.getUpdateMode() == UpdateMode.COUNTDOWN) {
                    clockStart = String.format("%d:%02d:%02d", clock.getStartTime().getHours(),
                            clock.getStartTime().getMinutes(), clock.getStartTime().getSeconds());
                } else if (clockMode == UpdateMode.CLEAR && clock.getUpdateMode() != UpdateMode.CLEAR) {
                    result = Result.IGNORED;
                }
                if (result == Result.SUCCESS) clockMode = clock.getUpdateMode();
                break;
            default:
                result = Result.INVALID_ID;
                break;
        }
        reply(new RPCResponse(request.getFunctionName(), id, result));
    }

    private void speak(Vector<TTSChunk> chunks) {
        if (chunks == null) return;
        StringBuilder text = new StringBuilder();
        for (TTSChunk chunk : chunks) {
            if (text.length() > 0) text.append(' ');
            text.append(chunk.getText());
        }
        spoken.add(text.toString());
    }

    private void reply(final RPCResponse response) {
        post(listener -> listener.onResponse(response));
    }

    private interface Delivery {
        void to(IProxyListenerALM listener);
    }

    private Handler bus() {
        if (bus == null) bus = new Handler(Looper.getMainLooper());
        return bus;
    }

    private void post(final Delivery delivery) {
        final SyncProxyALM target = app;
        if (target == null) return;
        bus().post(() -> {
            if (app == target) delivery.to(target.getListener());
        });
    }

    private void sendHmiStatus() {
        final OnHMIStatus status = new OnHMIStatus();
        status.setHmiLevel(hmiLevel);
        status.setAudioStreamingState(audio);
        post(listener -> listener.onOnHMIStatus(status));
    }

    // ---- the driver ----

    /** The driver picks the app on the car's screen: it comes to the front and is heard. */
    public void selectApp() {
        setHmiStatus(HMILevel.HMI_FULL, AudioStreamingState.AUDIBLE);
    }

    /** The driver leaves the app (another source or the car's home). */
    public void exitApp() {
        setHmiStatus(HMILevel.HMI_NONE, AudioStreamingState.NOT_AUDIBLE);
    }

    public void setHmiStatus(HMILevel level, AudioStreamingState audioState) {
        hmiLevel = level;
        audio = audioState;
        sendHmiStatus();
    }

    /** The car starts moving (DD_ON) or stops (DD_OFF). */
    public void setDriverDistraction(DriverDistractionState state) {
        distraction = state;
        final OnDriverDistraction notification = new OnDriverDistraction();
        notification.setState(state);
        post(listener -> listener.onOnDriverDistraction(notification));
    }

    /** A short press of a hard button; only subscribed buttons are reported. */
    public boolean pressButton(ButtonName name) {
        if (!subscribed.contains(name)) return false;
        buttonEvent(name, ButtonEventMode.BUTTONDOWN, null);
        buttonEvent(name, ButtonEventMode.BUTTONUP, null);
        buttonPress(name, ButtonPressMode.SHORT, null);
        return true;
    }

    /** The driver holds a hard button down (a long press) until releaseButton. */
    public boolean holdButton(ButtonName name) {
        if (!subscribed.contains(name)) return false;
        buttonEvent(name, ButtonEventMode.BUTTONDOWN, null);
        buttonPress(name, ButtonPressMode.LONG, null);
        return true;
    }

    public void releaseButton(ButtonName name) {
        buttonEvent(name, ButtonEventMode.BUTTONUP, null);
    }

    /** A press of a soft button shown by the open alert, or else on the screen. */
    public boolean pressSoftButton(int softButtonId) {
        Alert open = alert;
        boolean onAlert = open != null && hasButton(open.getSoftButtons(), softButtonId);
        if (!onAlert && !hasButton(softButtons, softButtonId)) return false;
        buttonEvent(ButtonName.CUSTOM_BUTTON, ButtonEventMode.BUTTONDOWN, softButtonId);
        buttonEvent(ButtonName.CUSTOM_BUTTON, ButtonEventMode.BUTTONUP, softButtonId);
        buttonPress(ButtonName.CUSTOM_BUTTON, ButtonPressMode.SHORT, softButtonId);
        if (onAlert) {
            alert = null;
            reply(new RPCResponse("Alert", open.getCorrelationID(), Result.SUCCESS));
        }
        return true;
    }

    private static boolean hasButton(Vector<SoftButton> buttons, int id) {
        for (SoftButton button : buttons) {
            if (button.getSoftButtonID() != null && button.getSoftButtonID() == id) return true;
        }
        return false;
    }

    private void buttonEvent(ButtonName name, ButtonEventMode mode, Integer custom) {
        final OnButtonEvent event = new OnButtonEvent();
        event.setButtonName(name);
        event.setButtonEventMode(mode);
        event.setCustomButtonName(custom);
        post(listener -> listener.onOnButtonEvent(event));
    }

    private void buttonPress(ButtonName name, ButtonPressMode mode, Integer custom) {
        final OnButtonPress press = new OnButtonPress();
        press.setButtonName(name);
        press.setButtonPressMode(mode);
        press.setCustomButtonName(custom);
        post(listener -> listener.onOnButtonPress(press));
    }

    /** The driver picks a command from the app's menu. */
    public boolean chooseCommand(String menuName) {
        for (AddCommand command : commands.values()) {
            if (menuName.equalsIgnoreCase(command.getMenuName())) {
                sendCommand(command.getCmdID(), TriggerSource.TS_MENU);
                return true;
            }
        }
        return false;
    }

    /**
     * The driver speaks: while a list waits for a pick that allows voice, a choice's voice
     * command picks it; otherwise a command's voice command runs it.
     */
    public boolean say(String phrase) {
        if (interaction != null && interaction.getInteractionMode() != InteractionMode.MANUAL_ONLY) {
            Choice choice = findChoice(phrase, true);
            if (choice != null) {
                answerInteraction(choice.getChoiceID(), TriggerSource.TS_VR);
                return true;
            }
        }
        for (AddCommand command : commands.values()) {
            if (command.getVrCommands() != null) {
                for (String vr : command.getVrCommands()) {
                    if (vr.equalsIgnoreCase(phrase)) {
                        sendCommand(command.getCmdID(), TriggerSource.TS_VR);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void sendCommand(Integer cmdId, TriggerSource source) {
        final OnCommand command = new OnCommand();
        command.setCmdID(cmdId);
        command.setTriggerSource(source);
        post(listener -> listener.onOnCommand(command));
    }

    /** The driver touches an entry of the open list. */
    public boolean pickChoice(String menuName) {
        Choice choice = interaction == null ? null : findChoice(menuName, false);
        if (choice == null) return false;
        answerInteraction(choice.getChoiceID(), TriggerSource.TS_MENU);
        return true;
    }

    private Choice findChoice(String name, boolean byVoice) {
        for (Integer setId : interaction.getInteractionChoiceSetIDList()) {
            for (Choice choice : choiceSets.get(setId).getChoiceSet()) {
                if (byVoice && choice.getVrCommands() != null) {
                    for (String vr : choice.getVrCommands()) {
                        if (vr.equalsIgnoreCase(name)) return choice;
                    }
                } else if (!byVoice && name.equalsIgnoreCase(choice.getMenuName())) {
                    return choice;
                }
            }
        }
        return null;
    }

    private void answerInteraction(Integer choiceId, TriggerSource source) {
        PerformInteraction open = interaction;
        interaction = null;
        PerformInteractionResponse response = new PerformInteractionResponse(open.getCorrelationID(), Result.SUCCESS);
        response.setChoiceID(choiceId);
        response.setTriggerSource(source);
        reply(response);
    }

    // ---- what the car shows and says ----

    /** This head unit's display shows soft buttons as text. */
    public boolean isGraphicSupported() {
        return false;
    }

    public boolean isAppConnected() {
        return app != null;
    }

    public String getMainField1() {
        return mainField1;
    }

    public String getMainField2() {
        return mainField2;
    }

    public String getMediaTrack() {
        return mediaTrack;
    }

    /** The soft buttons on the screen, by id, with their text (or image value). */
    public Map<Integer, String> getSoftButtons() {
        Map<Integer, String> shown = new LinkedHashMap<>();
        for (SoftButton button : softButtons) {
            shown.put(button.getSoftButtonID(), button.getText() != null ? button.getText()
                    : button.getImage() != null ? button.getImage().getValue() : "");
        }
        return shown;
    }

    /** The app's menu, by command id. */
    public Map<Integer, String> getCommands() {
        Map<Integer, String> menu = new LinkedHashMap<>();
        for (AddCommand command : commands.values()) {
            menu.put(command.getCmdID(), command.getMenuName());
        }
        return menu;
    }

    public Set<ButtonName> getSubscribedButtons() {
        return subscribed;
    }

    public Set<Integer> getChoiceSetIds() {
        return choiceSets.keySet();
    }

    /** The names listed by the open list, or null when no list is open. */
    public List<String> getOpenListChoices() {
        if (interaction == null) return null;
        List<String> names = new ArrayList<>();
        for (Integer setId : interaction.getInteractionChoiceSetIDList()) {
            for (Choice choice : choiceSets.get(setId).getChoiceSet()) names.add(choice.getMenuName());
        }
        return names;
    }

    public String getVoiceHelpTitle() {
        return globalProperties == null ? null : globalProperties.getVrHelpTitle();
    }

    public List<String> getSpoken() {
        return spoken;
    }

    /** The open alert's soft buttons, or null when no alert waits for the driver. */
    public Map<Integer, String> getOpenAlertButtons() {
        if (alert == null) return null;
        Map<Integer, String> shown = new LinkedHashMap<>();
        for (SoftButton button : alert.getSoftButtons()) shown.put(button.getSoftButtonID(), button.getText());
        return shown;
    }

    public UpdateMode getMediaClockMode() {
        return clockMode;
    }

    public String getMediaClockStart() {
        return clockStart;
    }
}
