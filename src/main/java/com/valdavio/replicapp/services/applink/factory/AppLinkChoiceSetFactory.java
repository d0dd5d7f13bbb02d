/*
 * Builds the two RPCs needed for a choice list. CreateInteractionChoiceSet registers the choices
 * under a set ID, and PerformInteraction later shows one or more registered sets. Each choice ID
 * is firstId plus its index, so a selected ID minus firstId gives the position in the caller's
 * list. Texts are shortened with AppLinkUtils.normalizeString: 70 characters for titles and
 * subtitles, 40 for voice commands and help items. The fake methods build fixed sample data.
 */
package com.valdavio.replicapp.services.applink.factory;

import android.util.Log;

import com.ford.syncV4.proxy.rpc.Choice;
import com.ford.syncV4.proxy.rpc.CreateInteractionChoiceSet;
import com.ford.syncV4.proxy.rpc.PerformInteraction;
import com.ford.syncV4.proxy.rpc.TTSChunk;
import com.ford.syncV4.proxy.rpc.VrHelpItem;
import com.ford.syncV4.proxy.rpc.enums.InteractionMode;
import com.valdavio.replicapp.services.applink.utils.AppLinkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class AppLinkChoiceSetFactory {

    private static final String TAG = "AppLinkChoiceSetFactory";

    // Maximum lengths for voice and on-screen choice texts.
    private static final int NUMMAX_CHARACTER_VOICE = 40;
    /**
     * Interaction timeout in milliseconds, which is 15 seconds.
     */
    private static final int TIMEOUT_CHOICESET = 15000;
    /**
     * Public so that callers can shorten text to the same limit.
     */
    public static final int NUMMAX_CHARACTER_CHOICE = 70  ;

    public static PerformInteraction showChoiceSet(int idChoiceSet, String title, String subtitle, InteractionMode interactionMode, ArrayList<String> choices) {

        Log.d(TAG, "showChoiceSet: " + idChoiceSet + " InteractionMode: " + interactionMode);

        // A null title or subtitle passes through unchanged; a non-null one is cut to the
        // 70-character limit.
        subtitle = (subtitle != null) ? AppLinkUtils.normalizeString(subtitle, NUMMAX_CHARACTER_CHOICE) : subtitle;
        title = (title != null) ? AppLinkUtils.normalizeString(title, NUMMAX_CHARACTER_CHOICE) : title;

        PerformInteraction pi = new PerformInteraction();
        pi.setInteractionChoiceSetIDList(AppLinkUtils.getVectorFromInt(idChoiceSet));
        pi.setInitialText(title);
        // The title is both displayed and spoken as the initial prompt.
        pi.setInitialPrompt(AppLinkUtils.ttsChunksFromString(title));
        pi.setInteractionMode(interactionMode);

        // The same subtitle chunks serve as both the help prompt and the timeout prompt.
        Vector<TTSChunk> micMessage = AppLinkUtils.ttsChunksFromString(subtitle);
        pi.setHelpPrompt(micMessage);
        pi.setTimeoutPrompt(micMessage);
        pi.setTimeout(TIMEOUT_CHOICESET);

        // Voice help is added only when voice input is allowed, that is, when the mode is not
        // MANUAL_ONLY. It covers at most the first four choices, numbered from 1: choices A to E
        // produce "1. A" through "4. D".
        if(choices != null && interactionMode != InteractionMode.MANUAL_ONLY) {
            Vector<VrHelpItem> vrHelpItems = new Vector<>();
            for (int i = 0; i < Math.min(4, choices.size()); i++) {
                int pos = i + 1;
                VrHelpItem vrHelpItem =  new VrHelpItem();
                vrHelpItem.setText(pos + ". " +
                        AppLinkUtils.normalizeString(choices.get(i), NUMMAX_CHARACTER_VOICE));
                vrHelpItem.setPosition(pos);
                vrHelpItems.add(vrHelpItem);
            }
            pi.setVrHelp(vrHelpItems);
        }

        return pi;
    }

    /**
     * Works like the single-set overload but lists several registered set IDs, copied into a new
     * Vector in the given order.
     */
    public static PerformInteraction showChoiceSet(ArrayList<Integer> idChoiceSets, String title, String subtitle, InteractionMode interactionMode, ArrayList<String> choices) {

        Log.d(TAG, "showChoiceSets: " + idChoiceSets + " InteractionMode: " + interactionMode);

        subtitle = (subtitle != null) ? AppLinkUtils.normalizeString(subtitle, NUMMAX_CHARACTER_CHOICE) : subtitle;
        title = (title != null) ? AppLinkUtils.normalizeString(title, NUMMAX_CHARACTER_CHOICE) : title;

        PerformInteraction pi = new PerformInteraction();
        Vector<Integer> choiceSetIDList = new Vector<>(idChoiceSets);
        pi.setInteractionChoiceSetIDList(choiceSetIDList);
        pi.setInitialText(title);
        pi.setInitialPrompt(AppLinkUtils.ttsChunksFromString(title));

        pi.setInteractionMode(interactionMode);

        Vector<TTSChunk> micMessage = AppLinkUtils.ttsChunksFromString(subtitle);
        pi.setHelpPrompt(micMessage);
        pi.setTimeoutPrompt(micMessage);

        pi.setTimeout(TIMEOUT_CHOICESET);

        if(choices != null && interactionMode != InteractionMode.MANUAL_ONLY) {
            Vector<VrHelpItem> vrHelpItems = new Vector<>();
            for (int i = 0; i < Math.min(4, choices.size()); i++) {
                int pos = i + 1;
                VrHelpItem vrHelpItem =  new VrHelpItem();
                vrHelpItem.setText(pos + ". " +
                        AppLinkUtils.normalizeString(choices.get(i), NUMMAX_CHARACTER_VOICE));
                vrHelpItem.setPosition(pos);
                vrHelpItems.add(vrHelpItem);
            }

            pi.setVrHelp(vrHelpItems);
        }

        return pi;
    }

    // Simple factory

    public static CreateInteractionChoiceSet createChoiceSet(int idChoiceSet, int firstId, ArrayList<String> choices) {
        Log.d(TAG, "CreateInteractionChoiceSet: " + idChoiceSet);
        // Includes every choice, since the cap equals the list size, and uses each normalized name
        // as its voice command.
        return createChoiceSet(getChoicesFromArray(choices, firstId, false, choices.size()), idChoiceSet);
    }

    public static CreateInteractionChoiceSet createChoiceSetWithNumber(int idChoiceSet, int firstId, ArrayList<String> choices, int maxNumValues) {
        Log.d(TAG, "CreateInteractionChoiceSet: " + idChoiceSet);
        // Uses the spoken numbers "1", "2" and so on as voice commands instead of names, and keeps
        // at most maxNumValues choices. With 10 choices and a maximum of 5, the IDs run from
        // firstId to firstId+4.
        return createChoiceSet(getChoicesFromArray(choices, firstId, true, maxNumValues), idChoiceSet);
    }

    private static CreateInteractionChoiceSet createChoiceSet(Vector<Choice> commands, int idInteractionCS) {
        CreateInteractionChoiceSet creator = new CreateInteractionChoiceSet();
        creator.setInteractionChoiceSetID(idInteractionCS);
        creator.setChoiceSet(commands);
        return creator;
    }

    private static Vector<Choice> getChoicesFromArray( ArrayList<String> choicesNames, int initialId,
                                                       boolean isNumberActive, int numItemsMax){
        Vector<Choice> commands = new Vector<>();
        // The number of choices is the smaller of the list size and the cap; a cap of zero or less
        // yields an empty vector.
        int numChoiceSet = Math.min(choicesNames.size(),numItemsMax);
        for (int i = 0; i < numChoiceSet ; i++) {
            final Choice choice = getChoice(choicesNames.get(i), initialId, i, isNumberActive);
            commands.add(choice);
        }
        return commands;
    }

    private static Choice getChoice(String name, int initial, int position, boolean isNumberActive) {
        Choice choice = new Choice();
        // For example, initial 13000 and position 2 give ID 13002, with the voice command "3" when
        // numbering is active.
        choice.setChoiceID(initial + position);
        choice.setMenuName(name);
        ArrayList<String> vrCommands = new ArrayList<>();
        if (isNumberActive)
            vrCommands.add(String.valueOf(position + 1));
        else {
            String nameForVC = AppLinkUtils.normalizeString(name, NUMMAX_CHARACTER_VOICE);
            vrCommands.add(nameForVC);
        }
        choice.setVrCommands(new Vector<>(vrCommands));
        return choice;
    }



    //FAKE BUILDER EXAMPLES

    /* Choice set interaction with FORD example*/
    public static PerformInteraction showFakeChoiceSet(int idChoiceSet) {

        // Fixed sample interaction: 60-second timeout, both voice and manual input, and two help
        // items.
        PerformInteraction pi = new PerformInteraction();
        pi.setInteractionChoiceSetIDList(new Vector(Arrays.asList(idChoiceSet)));
        pi.setInitialText("Please select");
        pi.setInitialPrompt(AppLinkUtils.ttsChunksFromString("Please select a choice"));

        pi.setTimeoutPrompt(AppLinkUtils.ttsChunksFromString("First, second, third, "));
        pi.setHelpPrompt(null);
        pi.setInteractionMode(InteractionMode.BOTH);
        pi.setTimeout(60 * 1000);

        pi.setVrHelp(null);
        Vector<VrHelpItem> helpitems = new Vector<VrHelpItem>();
        final VrHelpItem item = new VrHelpItem();
        item.setText("First choice");
        item.setPosition(1);
        helpitems.add(item);
        final VrHelpItem item1 = new VrHelpItem();
        item1.setText("Second choice");
        item1.setPosition(2);
        helpitems.add(item1);
        pi.setVrHelp(helpitems);

        return pi;
    }


    /**
     * Fixed sample set of three choices with IDs 1001 to 1003, each with several voice synonyms,
     * and correlation ID 42 set here.
     */
    public static CreateInteractionChoiceSet createFakeChoiceSet ( int idInteractionCS ) {
        CreateInteractionChoiceSet ics = new CreateInteractionChoiceSet();
        Vector<Choice> choiceset = new Vector<>();

        final Choice choice = new Choice();
        choice.setChoiceID(1001);
        choice.setMenuName("First choice");
        choice.setVrCommands( new Vector<>(Arrays.asList("First choice","First")));
        choiceset.add(choice);

        final Choice choice1 = new Choice();
        choice1.setChoiceID(1002);
        choice1.setMenuName("Second choice");
        choice1.setVrCommands( new Vector<>(Arrays.asList("Second choice","Second")));
        choiceset.add(choice1);

        final Choice choice2 = new Choice();
        choice2.setChoiceID(1003);
        choice2.setMenuName("Third choice");
        choice2.setVrCommands( new Vector<>(Arrays.asList("Third choice", "Last choice", "Last")));
        choiceset.add(choice2);

        ics.setInteractionChoiceSetID(idInteractionCS);
        ics.setChoiceSet(choiceset);
        ics.setCorrelationID(42);

        return ics;
    }

}
