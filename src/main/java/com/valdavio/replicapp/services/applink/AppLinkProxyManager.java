/*
 * Keeps one connection to the car's head unit through SyncProxyALM and relays its traffic to a
 * single listener. Calls that change buttons, commands or choice sets first update local sets, so
 * only real changes become requests. send numbers the requests of one call with consecutive
 * correlation ids that share one batch list, onResponse crosses each answer off, and deliver
 * passes only the call's last answer to the listener, chosen by function name. A call with nothing
 * to send gets a posted SUCCESS answer instead. onOnHMIStatus turns level changes into configure,
 * reconfigure or disconnect, or keeps an activation pending while no listener is set.
 */
package com.valdavio.replicapp.services.applink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ford.syncV4.proxy.RPCRequest;
import com.ford.syncV4.proxy.RPCResponse;
import com.ford.syncV4.proxy.SyncProxyALM;
import com.ford.syncV4.proxy.interfaces.IProxyListenerALM;
import com.ford.syncV4.proxy.rpc.AddCommand;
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
import com.ford.syncV4.proxy.rpc.SetMediaClockTimer;
import com.ford.syncV4.proxy.rpc.StartTime;
import com.ford.syncV4.proxy.rpc.SubscribeButton;
import com.ford.syncV4.proxy.rpc.UnsubscribeButton;
import com.ford.syncV4.proxy.rpc.enums.AudioStreamingState;
import com.ford.syncV4.proxy.rpc.enums.ButtonEventMode;
import com.ford.syncV4.proxy.rpc.enums.ButtonName;
import com.ford.syncV4.proxy.rpc.enums.HMILevel;
import com.ford.syncV4.proxy.rpc.enums.InteractionMode;
import com.ford.syncV4.proxy.rpc.enums.Result;
import com.ford.syncV4.proxy.rpc.enums.TriggerSource;
import com.ford.syncV4.proxy.rpc.enums.UpdateMode;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.applink.LockScreenManager;
import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.reader.AppLinkDAO;
import com.valdavio.replicapp.dao.reader.SettingsDAO;
import com.valdavio.replicapp.services.applink.AppLinkDefines.ApplinkCommand;
import com.valdavio.replicapp.services.applink.factory.AppLinkCommandFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The app's own wrapper of the SYNC proxy: one connection to the car's head unit, one listener
 * (the AppLinkManager), and what the app has put on the head unit (buttons, commands, choice sets,
 * media clock). Each call that sends requests gets exactly one listener callback once the head
 * unit has answered all of them, also when nothing needed sending: the listener's flows count
 * those callbacks.
 */
public class AppLinkProxyManager extends AbsSingleBase<AppLinkProxyManager> implements IProxyListenerALM {

    /**
     * What the head unit's answers and the driver's actions become for the app.
     */
    public interface AppLinkProxyManagerListener {
        void onReset();
        /**
         * Called on the first activation this listener sees. onReConfigureAppLink is called on
         * later ones for the same listener, also after a new connection.
         */
        void onConfigureAppLink();
        void onReConfigureAppLink();
        /**
         * Called when the level drops to HMI_NONE from any other known level.
         */
        void disconnect(OnHMIStatus notification);
        void onOnHMIStatus(OnHMIStatus notification);
        void onOnHMIStatusAudibleActive();
        void onOnHMIStatusAudibleNotActive();
        void onShowResponse();
        /**
         * mode is BOTH when the command was triggered by voice and MANUAL_ONLY otherwise.
         */
        void onOnCommand(OnCommand notification, InteractionMode mode);
        void onAddCommandResponse();
        void onDeleteCommandResponse();
        void onSubscribeButtonResponse();
        void onUnsubscribeButtonResponse();
        void onOnButtonPress(OnButtonPress notification);
        void onOnButtonEventDown(OnButtonEvent notification);
        void onOnButtonEventUp(OnButtonEvent notification);
        void onCreateInteractionChoiceSetResponse(CreateInteractionChoiceSetResponse response);
        void onCreateInteractionChoiceSetTimeOutResponse(CreateInteractionChoiceSetResponse response);
        void onCreateInteractionChoiceSetFailureResponse(CreateInteractionChoiceSetResponse response);
        void onDeleteInteractionChoiceSetResponse();
        void onPerformInteractionResponseSuccess(PerformInteractionResponse response);
        void onPerformInteractionResponseTimeOut(PerformInteractionResponse response);
        void onPerformInteractionResponseAborted(PerformInteractionResponse response);
        void onPerformInteractionResponseFailure(PerformInteractionResponse response);
        void onSetMediaClockTimerResponse();
        void onAlertResponseSuccess();
        void onAlertResponseError();
        void onSpeakResponse();
        void onSetGlobalPropertiesResponse();
    }

    private static final String TAG = "AppLinkProxyManager";
    /**
     * Created lazily by getInstance and cleared by delete; the next getInstance starts over with
     * no proxy and no listener.
     */
    private static AppLinkProxyManager INSTANCE = null;

    private SyncProxyALM proxy;
    private AppLinkProxyManagerListener listener;
    /**
     * Set only while no listener is attached, for an activation the head unit sent; read through
     * getPendingActivation and cleared by cleanContext.
     */
    private AppLinkDefines.ApplinkPendingActivation pendingActivation;
    // The manager configured last, over every connection: a later activation only reconfigures it.
    private static WeakReference<AppLinkProxyManagerListener> configured = new WeakReference<>(null);
    /**
     * Last level reported by the head unit, updated with or without a listener and null until the
     * first status; onOnHMIStatus compares against it to find transitions.
     */
    private HMILevel hmiLevel;
    /**
     * Last audio state passed to the listener, so the listener hears only of changes; it is
     * updated only while a listener is set.
     */
    private AudioStreamingState audioState;

    /**
     * Buttons subscribed and commands added by this manager, updated before the head unit answers;
     * a name already present is not requested again.
     */
    private EnumSet<ButtonName> buttons;
    private EnumSet<ApplinkCommand> commands;
    // Choice sets the head unit holds, in creation order, and those still waiting for its answer
    // (by the correlation id of their request).
    private LinkedHashSet<Integer> choiceSets;
    private LinkedHashSet<Integer> pendingChoiceSets;
    /**
     * Maps the correlation id of each CreateInteractionChoiceSet request to the choice set id it
     * creates; filled by addChoiceSet and emptied by onResponse.
     */
    private HashMap<Integer, Integer> choiceSetRequests;
    /**
     * True from setClock until setClockStop; pausing and resuming leave it set.
     */
    private boolean clockActive;

    /**
     * Last correlation id handed out; it is pre-incremented, so the first request gets 1.
     */
    private int correlationId;
    // Requests of one call, by correlation id: the call's callback runs when the last is answered.
    private HashMap<Integer, List<Integer>> batches;
    /**
     * Main-thread handler that posts the answers of calls with nothing to send.
     */
    private Handler handler;

    /**
     * Creates the instance under the class lock on first use; it has no connection until
     * connectProxy runs.
     */
    public static AppLinkProxyManager getInstance() {
        synchronized (AppLinkProxyManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new AppLinkProxyManager();
            }
        }
        return INSTANCE;
    }

    /**
     * Closes the connection to the head unit and drops the singleton.
     */
    public static void delete() {
        synchronized (AppLinkProxyManager.class) {
            if (INSTANCE != null && INSTANCE.proxy != null) {
                INSTANCE.proxy.dispose();
            }
            // configured is static and outlives this reset, so after reconnecting, an activation
            // with the listener configured before reconfigures instead of configuring.
            INSTANCE = null;
        }
    }

    @Override
    public void initialize() {
        // Gives every set and map an empty start and binds the handler to the main looper; every
        // method that touches these needs it to have run.
        buttons = EnumSet.noneOf(ButtonName.class);
        commands = EnumSet.noneOf(ApplinkCommand.class);
        choiceSets = new LinkedHashSet<>();
        pendingChoiceSets = new LinkedHashSet<>();
        choiceSetRequests = new HashMap<>();
        batches = new HashMap<>();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * One listener only: adding replaces the previous one.
     */
    public void addListener(AppLinkProxyManagerListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    /**
     * The app is ready for the car: connects to the head unit if not connected yet.
     */
    public void readyToConnect() {
        connectProxy();
    }

    public void connectProxy() {
        // Repeated calls keep the existing proxy. The app name comes from a string resource and
        // the id from SettingsDAO, and the held context must still be alive.
        if (proxy == null) {
            Context context = mWeakContext.get();
            proxy = new SyncProxyALM(this, context.getString(R.string.applink_app_name), true,
                    SettingsDAO.getInstance().getAppLinkId());
        }
    }

    /**
     * Forgets an activation of the app that the head unit sent while no manager listened.
     */
    public void cleanContext() {
        pendingActivation = null;
    }

    public AppLinkDefines.ApplinkPendingActivation getPendingActivation() {
        return pendingActivation;
    }

    public boolean isGraphicSupported() {
        // False while not connected, and when the head unit leaves graphic support unset.
        return proxy != null && Boolean.TRUE.equals(proxy.getDisplayCapabilities().getGraphicSupported());
    }

    // ---- requests ----

    public void sendRequest(RPCRequest request) {
        // Logs the choice set ids of a PerformInteraction before it goes out as a batch of one.
        if (request instanceof PerformInteraction) {
            Log.d(TAG, "PerformInteraction: " + ((PerformInteraction) request).getInteractionChoiceSetIDList());
        }
        ArrayList<RPCRequest> requests = new ArrayList<>();
        requests.add(request);
        send(requests);
    }

    private void send(List<? extends RPCRequest> requests) {
        // Without a proxy the requests are dropped, and no callback follows for this call.
        if (proxy == null) {
            Log.d(TAG, "send: not connected");
            return;
        }
        // Every id is added to one shared list before anything is sent, so an early answer can't
        // find a partial batch and deliver too soon. Example: with correlationId at 4, two
        // requests get 5 and 6, and batches maps both 5 and 6 to the list [5, 6].
        List<Integer> batch = new ArrayList<>();
        for (RPCRequest request : requests) {
            request.setCorrelationID(++correlationId);
            batch.add(correlationId);
            batches.put(correlationId, batch);
        }
        for (RPCRequest request : requests) {
            proxy.sendRPCRequest(request);
        }
    }

    /**
     * A call that had nothing to send is answered as if the head unit had answered it.
     */
    private void sendOrAnswer(List<? extends RPCRequest> requests, final String functionName) {
        // The answer is posted rather than delivered at once, so it reaches the listener after the
        // caller returns, like a real one. It bypasses batches and carries functionName, which
        // must match a case in deliver.
        if (requests.isEmpty()) {
            handler.post(new Runnable() {
                public void run() {
                    deliver(new RPCResponse(functionName, null, Result.SUCCESS));
                }
            });
        } else {
            send(requests);
        }
    }

    public boolean isButtonActive(ButtonName name) {
        return buttons.contains(name);
    }

    public void addButtons(ArrayList<ButtonName> names) {
        ArrayList<SubscribeButton> requests = new ArrayList<>();
        for (ButtonName name : names) {
            // add returns false for a button already subscribed, so only new names become
            // requests. Example: asking for OK and SEEKLEFT with OK subscribed sends one
            // SubscribeButton; asking only for OK sends none and gets the posted answer.
            if (buttons.add(name)) {
                SubscribeButton request = new SubscribeButton();
                request.setButtonName(name);
                requests.add(request);
            }
        }
        sendOrAnswer(requests, "SubscribeButton");
    }

    public void deleteButtons(ArrayList<ButtonName> names) {
        ArrayList<UnsubscribeButton> requests = new ArrayList<>();
        for (ButtonName name : names) {
            // Only subscribed buttons are unsubscribed; any others are ignored.
            if (buttons.remove(name)) {
                UnsubscribeButton request = new UnsubscribeButton();
                request.setButtonName(name);
                requests.add(request);
            }
        }
        sendOrAnswer(requests, "UnsubscribeButton");
    }

    public boolean isCommandActive(ApplinkCommand command) {
        return commands.contains(command);
    }

    public void addCommands(ArrayList<ApplinkCommand> list) {
        Context context = mWeakContext.get();
        ArrayList<AddCommand> requests = new ArrayList<>();
        for (ApplinkCommand command : list) {
            // Each new command takes its id, menu label, position and voice commands from
            // AppLinkCommandFactory; commands already added are skipped.
            if (commands.add(command)) {
                int id = AppLinkCommandFactory.getApplinkCommandIdFromCommand(command);
                AddCommand request = new AddCommand();
                request.setCmdID(id);
                request.setMenuName(AppLinkCommandFactory.getCommandLabelFromID(context, id));
                request.setPosition(AppLinkCommandFactory.getApplinkCommandOrderFromCommand(command));
                request.setVrCommands(AppLinkCommandFactory.getCommandVoiceRecordFromID(context, id));
                requests.add(request);
            }
        }
        sendOrAnswer(requests, "AddCommand");
    }

    public void deleteCommands(ArrayList<ApplinkCommand> list) {
        ArrayList<DeleteCommand> requests = new ArrayList<>();
        for (ApplinkCommand command : list) {
            if (commands.remove(command)) {
                DeleteCommand request = new DeleteCommand();
                request.setCmdID(AppLinkCommandFactory.getApplinkCommandIdFromCommand(command));
                requests.add(request);
            }
        }
        sendOrAnswer(requests, "DeleteCommand");
    }

    public void addChoiceSet(CreateInteractionChoiceSet choiceSet, int id) {
        // The id is marked pending before sending. The request's correlation id exists only after
        // sendRequest has numbered it, so the mapping is stored afterwards.
        pendingChoiceSets.add(id);
        sendRequest(choiceSet);
        choiceSetRequests.put(choiceSet.getCorrelationID(), id);
    }

    public boolean isChoiceActive(int id) {
        // A set counts as active from the moment it is requested, before the head unit answers.
        return choiceSets.contains(id) || pendingChoiceSets.contains(id);
    }

    /**
     * The choice sets the head unit holds, in the order they were created.
     */
    public Iterable<Integer> getChoiceSetPreloaded() {
        // Returns a copy, so later changes don't reach the caller's iteration; sets still pending
        // are not included.
        return new ArrayList<>(choiceSets);
    }

    /**
     * Deletes every choice set.
     */
    public void deleteChoiceSet() {
        // Held sets come first, then pending ones, and an id present in both is deleted once.
        LinkedHashSet<Integer> ids = new LinkedHashSet<>(choiceSets);
        ids.addAll(pendingChoiceSets);
        deleteChoiceSets(ids);
    }

    /**
     * Deletes the choice sets whose creation the head unit has not answered yet.
     */
    public void deletePendingChoiceSet() {
        // Copied because deleteChoiceSets removes from pendingChoiceSets while it iterates.
        deleteChoiceSets(new ArrayList<>(pendingChoiceSets));
    }

    public void deletePendingChoiceSetPreloaded(int id) {
        ArrayList<Integer> ids = new ArrayList<>();
        // An unknown id gives an empty list, which still gets the posted answer.
        if (isChoiceActive(id)) {
            ids.add(id);
        }
        deleteChoiceSets(ids);
    }

    private void deleteChoiceSets(Iterable<Integer> ids) {
        ArrayList<DeleteInteractionChoiceSet> requests = new ArrayList<>();
        for (Integer id : ids) {
            // Removing a pending id here makes onResponse drop the set when its creation is
            // answered; a delete is sent for every id either way.
            choiceSets.remove(id);
            pendingChoiceSets.remove(id);
            DeleteInteractionChoiceSet request = new DeleteInteractionChoiceSet();
            request.setInteractionChoiceSetID(id);
            requests.add(request);
        }
        sendOrAnswer(requests, "DeleteInteractionChoiceSet");
    }

    /**
     * Starts the media clock counting down from the given time.
     */
    public void setClock(int hours, int minutes, int seconds) {
        StartTime time = new StartTime();
        time.setHours(hours);
        time.setMinutes(minutes);
        time.setSeconds(seconds);
        SetMediaClockTimer timer = new SetMediaClockTimer();
        timer.setStartTime(time);
        timer.setUpdateMode(UpdateMode.COUNTDOWN);
        clockActive = true;
        sendRequest(timer);
    }

    public void setClockStop() {
        clockActive = false;
        sendClock(UpdateMode.CLEAR);
    }

    public void setClockPause() {
        sendClock(UpdateMode.PAUSE);
    }

    public void setClockPlay() {
        sendClock(UpdateMode.RESUME);
    }

    public boolean isClockActive() {
        return clockActive;
    }

    /**
     * Pause and resume send only a mode, with no start time.
     */
    private void sendClock(UpdateMode mode) {
        SetMediaClockTimer timer = new SetMediaClockTimer();
        timer.setUpdateMode(mode);
        sendRequest(timer);
    }

    // ---- from the head unit ----

    @Override
    public void onResponse(RPCResponse response) {
        // An unknown or already answered correlation id is ignored.
        List<Integer> batch = batches.remove(response.getCorrelationID());
        if (batch == null) {
            return;
        }
        if (response instanceof CreateInteractionChoiceSetResponse) {
            Integer id = choiceSetRequests.remove(response.getCorrelationID());
            // A set deleted while its creation was pending is not kept.
            if (pendingChoiceSets.remove(id) && (response.getSuccess() || response.getResultCode() == Result.INVALID_ID)) {
                choiceSets.add(id);
            }
        }
        // Crosses this id off the shared list, and the response is delivered only when the list
        // empties, so the listener sees whichever answer arrives last. Example: for batch [5, 6],
        // answer 6 leaves [5] and nothing is delivered; answer 5 empties it, and its response goes
        // out.
        batch.remove(response.getCorrelationID());
        if (batch.isEmpty()) {
            deliver(response);
        }
    }

    /**
     * Hands the answer to the last request of a call on to the listener.
     */
    private void deliver(RPCResponse response) {
        // Without a listener the answer is dropped.
        if (listener == null) {
            return;
        }
        Result result = response.getResultCode();
        // Function names not listed here produce no callback.
        switch (response.getFunctionName()) {
            case "Show":
                listener.onShowResponse();
                break;
            case "AddCommand":
                listener.onAddCommandResponse();
                break;
            case "DeleteCommand":
                listener.onDeleteCommandResponse();
                break;
            case "SubscribeButton":
                listener.onSubscribeButtonResponse();
                break;
            case "UnsubscribeButton":
                listener.onUnsubscribeButtonResponse();
                break;
            case "CreateInteractionChoiceSet":
                CreateInteractionChoiceSetResponse created = (CreateInteractionChoiceSetResponse) response;
                // Only SUCCESS counts as success, TIMED_OUT has its own callback and any other
                // result is a failure; PerformInteraction below splits out ABORTED the same way.
                if (result == Result.SUCCESS) {
                    listener.onCreateInteractionChoiceSetResponse(created);
                } else if (result == Result.TIMED_OUT) {
                    listener.onCreateInteractionChoiceSetTimeOutResponse(created);
                } else {
                    listener.onCreateInteractionChoiceSetFailureResponse(created);
                }
                break;
            case "DeleteInteractionChoiceSet":
                listener.onDeleteInteractionChoiceSetResponse();
                break;
            case "PerformInteraction":
                PerformInteractionResponse picked = (PerformInteractionResponse) response;
                if (result == Result.SUCCESS) {
                    listener.onPerformInteractionResponseSuccess(picked);
                } else if (result == Result.TIMED_OUT) {
                    listener.onPerformInteractionResponseTimeOut(picked);
                } else if (result == Result.ABORTED) {
                    listener.onPerformInteractionResponseAborted(picked);
                } else {
                    listener.onPerformInteractionResponseFailure(picked);
                }
                break;
            case "SetMediaClockTimer":
                listener.onSetMediaClockTimerResponse();
                break;
            case "Alert":
                if (result == Result.SUCCESS) {
                    listener.onAlertResponseSuccess();
                } else {
                    listener.onAlertResponseError();
                }
                break;
            case "Speak":
                listener.onSpeakResponse();
                break;
            case "SetGlobalProperties":
                listener.onSetGlobalPropertiesResponse();
                break;
            default:
                break;
        }
    }

    /**
     * The first activation of the app on the car's screen configures the manager, later ones
     * reconfigure it; leaving it ends the session. Without a listener the activation waits for one.
     */
    @Override
    public void onOnHMIStatus(OnHMIStatus notification) {
        HMILevel previous = hmiLevel;
        hmiLevel = notification.getHmiLevel();
        // An activation means reaching HMI_FULL from HMI_NONE, or as the first status. Example:
        // null to FULL or NONE to FULL activates, while LIMITED to FULL does not.
        boolean activation = hmiLevel == HMILevel.HMI_FULL && (previous == null || previous == HMILevel.HMI_NONE);
        Log.d(TAG, "onOnHMIStatus: " + previous + " -> " + hmiLevel + " " + notification.getAudioStreamingState());
        if (listener == null) {
            // The driver opened the app on the car while the phone app is not running: the lock
            // screen check starts it (AppLinkDAO), and its manager picks the activation up.
            if (activation) {
                // FIRST_TIME when no listener has been configured yet in this process, or when the
                // configured one has been garbage collected, since configured holds it weakly.
                pendingActivation = configured.get() != null ? AppLinkDefines.ApplinkPendingActivation.OTHERS_TIME
                        : AppLinkDefines.ApplinkPendingActivation.FIRST_TIME;
                LockScreenManager.setHMILevelState(hmiLevel);
                AppLinkDAO.getInstance().updateLockScreen(LockScreenManager.checkLockScreen());
            }
            return;
        }
        listener.onOnHMIStatus(notification);
        if (activation) {
            // The listener configured before reconfigures; any other listener becomes the
            // configured one.
            if (configured.get() == listener) {
                listener.onReConfigureAppLink();
            } else {
                configured = new WeakReference<>(listener);
                listener.onConfigureAppLink();
            }
        } else if (hmiLevel == HMILevel.HMI_NONE && previous != null && previous != HMILevel.HMI_NONE) {
            listener.disconnect(notification);
        }
        // audioState starts null, so the first status seen with a listener always reports the
        // audio state.
        if (notification.getAudioStreamingState() != audioState) {
            audioState = notification.getAudioStreamingState();
            if (audioState == AudioStreamingState.AUDIBLE) {
                listener.onOnHMIStatusAudibleActive();
            } else {
                listener.onOnHMIStatusAudibleNotActive();
            }
        }
    }

    @Override
    public void onOnCommand(OnCommand notification) {
        if (listener != null) {
            listener.onOnCommand(notification, notification.getTriggerSource() == TriggerSource.TS_VR
                    ? InteractionMode.BOTH : InteractionMode.MANUAL_ONLY);
        }
    }

    @Override
    public void onOnButtonPress(OnButtonPress notification) {
        if (listener != null) {
            listener.onOnButtonPress(notification);
        }
    }

    @Override
    public void onOnButtonEvent(OnButtonEvent notification) {
        if (listener == null) {
            return;
        }
        if (notification.getButtonEventMode() == ButtonEventMode.BUTTONDOWN) {
            listener.onOnButtonEventDown(notification);
        } else {
            // Any mode other than BUTTONDOWN counts as up.
            listener.onOnButtonEventUp(notification);
        }
    }

    @Override
    public void onOnDriverDistraction(OnDriverDistraction notification) {
        // The distraction state is always recorded, but the lock screen is refreshed only while a
        // listener is attached.
        LockScreenManager.setDriverDistractionState(notification.getState());
        if (listener != null) {
            AppLinkDAO.getInstance().updateLockScreen(LockScreenManager.checkLockScreen());
        }
    }
}
