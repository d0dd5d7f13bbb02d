package com.valdavio.replicapp.activities.applink;

import android.util.Log;

import com.ford.syncV4.proxy.rpc.enums.DriverDistractionState;
import com.ford.syncV4.proxy.rpc.enums.HMILevel;

/**
 * Keeps the last HMI level and distraction state as static fields. The setters and checkLockScreen
 * are synchronized on the class.
 */
public class LockScreenManager {

	/**
	 * Atributo que indica el estado de la distracción del conductor
	 */
	private static Boolean driverDistrationStatus = null;
	/**
	 * Atributo que indica el estado actual del HMI level
	 */
	private static HMILevel currentHMILevel = null;
	/**
	 * Atributo que indica si el usuario seleccionó una opción
	 */
	private static boolean userSelected = false;
	/**
	 * Atributo que indica si hay algún lock screen arriba
	 */
	private static boolean lockScreenUp = false;

	/**
	 * Metodo para actualizar el estado del HMILevel
	 * 
	 * @param HMILevel
	 */
	public static synchronized void setHMILevelState(HMILevel HMILevel) {
		LockScreenManager.currentHMILevel = HMILevel;

	}

	public static synchronized HMILevel getHMILevelState() {
		return LockScreenManager.currentHMILevel;

	}

	/**
	 * Returns false while no level has been received, because currentHMILevel is then null.
	 */
	public static boolean isHMIFULLLevel() {
		if (currentHMILevel == HMILevel.HMI_FULL) {
			return true;
		}
		return false;
	}

	/**
	 * Metodo para actualizar el estado de la distracción del conductor
	 * 
	 * @param driverDistractionState
	 */
	public static synchronized void setDriverDistractionState(
			DriverDistractionState driverDistractionState) {

		// Any state other than DD_OFF, including null, counts as distracted.
		if (driverDistractionState == DriverDistractionState.DD_OFF) {
			driverDistrationStatus = false;
		} else {
			driverDistrationStatus = true;
		}

	}

	/**
	 * Metodo para verificar el estado del lock screen después de que se haya
	 * recibido la notificación de un cambio en la distracción del conductor.
	 * Los casos son:
	 * <ul>
	 * <li>Si el HMILevel es HMI_BACKGROUND, y es la primera vez que se recibe
	 * este nivel, el lockscreen no se muestra.</li>
	 * <li>Si las distracción del conductor es OFF, y el HMILevel es
	 * HMI_BACKGROUND después de ya haber recibido un HMILevel de HMI_FULL o
	 * HMI_LIMITED, se muestra el lockscreen.</li>
	 * <li>Si las distracción del conductor es ON y el HMILevel es HMI_BACKGROUND
	 * , se muestra el lockscreen.</li>
	 * <li>Si las distracción del conductor es OFF y el HMILevel es HMI_FULL o
	 * HMI_LIMITED, no se muestra el lockscreen.</li>
	 * <li>Si las distracción del conductor es ON y el HMILevel es HMI_FULL o
	 * HMI_LIMITED, se muestra el lockscreen.</li>
	 * </ul>
	 * 
	 * @return LockScreenStatus Estado del lockscreen
	 */
	public static synchronized LockScreenStatus checkLockScreen() {

		// OFF is also the result while no HMI level has been received yet.
		LockScreenStatus displayLockScreen = LockScreenStatus.OFF;

		if (currentHMILevel != null) {

			//Si el HMILevel es HMI_FULL o HMI_LIMITED, el usuario seleccionó el APP por lo cual la bandera es verdadera
			//Si el HMILevel es HMI_NONE, esto significa que el usuario volvió al Home Screen, por lo cual se pone la bandera en falso
			if (currentHMILevel.equals(HMILevel.HMI_FULL) || currentHMILevel.equals(HMILevel.HMI_LIMITED)) {
				// userSelected persists across calls. It stays true through HMI_BACKGROUND until
				// HMI_NONE is seen, so only a background level that follows a full or limited one
				// gets a lock screen.
				userSelected = true;
			} else if (currentHMILevel.equals(HMILevel.HMI_NONE)) {
				userSelected = false;
			}
			//Si el HMILevel es HMI_BACKGROUND y el usuario ya había seleccionado la aplicación
			//se manejan los status mostrando el respectivo lockscreen
			if (currentHMILevel.equals(HMILevel.HMI_BACKGROUND) && userSelected) {
				// A distraction state never received (null) gives REQUIRED. Only an explicit
				// DD_OFF gives OPTIONAL.
				if (driverDistrationStatus != null && driverDistrationStatus == false) {
					displayLockScreen = LockScreenStatus.OPTIONAL;
				} else {
					displayLockScreen = LockScreenStatus.REQUIRED;
				}
			} else if (currentHMILevel.equals(HMILevel.HMI_FULL)
					|| currentHMILevel.equals(HMILevel.HMI_LIMITED)) {
				if (driverDistrationStatus != null && driverDistrationStatus == false) {
					displayLockScreen = LockScreenStatus.OPTIONAL;
				} else {
					displayLockScreen = LockScreenStatus.REQUIRED;
				}
			}

			Log.d("AppLinkLockScreen", "checkLockScreen: " + displayLockScreen);
		}
		
		return displayLockScreen;
	}

}
