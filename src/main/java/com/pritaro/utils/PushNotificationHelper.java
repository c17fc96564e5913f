/*
 * Subscribes and unsubscribes this installation to fixed groups of Parse push channels, with each
 * call running in the background. subscribeToAllChannel joins the global channel, then the groups
 * that match the app flavor, and then sets the range field.
 */
package com.pritaro.utils;

import com.pritaro.enums.AppFlavor;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

public abstract class PushNotificationHelper {
	
	public static void subscribeToGlobalChannel() {
		ParsePush.subscribeInBackground("global");
	}
	
	public static void subscribeToVehicleChannel() {
		ParsePush.subscribeInBackground("vehicles");
		ParsePush.subscribeInBackground("cars");
		ParsePush.subscribeInBackground("motorcycles");
		ParsePush.subscribeInBackground("bicycles");
		ParsePush.subscribeInBackground("otherVehicles");
	}
	
	public static void subscribeToAnimalChannel() {
		ParsePush.subscribeInBackground("cats");
		ParsePush.subscribeInBackground("dogs");
		ParsePush.subscribeInBackground("horses");
		ParsePush.subscribeInBackground("otherAnimals");
	}
	
	public static void subscribeToPersonChannel() {
		ParsePush.subscribeInBackground("persons");
	}
	
	public static void subscibeToLittleThingChannel() {
		ParsePush.subscribeInBackground("littleThings");
	}
	
	public static void unsubscribeToGlobalChannel() {
		ParsePush.unsubscribeInBackground("global");
	}
	
	public static void unsubscribeToVehicleChannel() {
		ParsePush.unsubscribeInBackground("vehicles");
		ParsePush.unsubscribeInBackground("cars");
		ParsePush.unsubscribeInBackground("motorcycles");
		ParsePush.unsubscribeInBackground("bicycles");
		ParsePush.unsubscribeInBackground("otherVehicles");
	}
	
	public static void unsubscribeToAnimalChannel() {
		ParsePush.unsubscribeInBackground("cats");
		ParsePush.unsubscribeInBackground("dogs");
		ParsePush.unsubscribeInBackground("horses");
		ParsePush.unsubscribeInBackground("otherAnimals");
	}
	
	public static void unsubscribeToPersonChannel() {
		ParsePush.unsubscribeInBackground("persons");
	}
	
	public static void unsubscibeToLittleThingChannel() {
		ParsePush.unsubscribeInBackground("littleThings");
	}
	
	/**
	 * Only puts the value on the current installation object; the value reaches the server when
	 * that installation is next saved, which this method does not do.
	 */
	public static void subscribeToMaxRange() {
		ParseInstallation.getCurrentInstallation().put("range", 100);
	}
	
	/**
	 * KEROAC gets the vehicle group, PETRYST gets the animal group, and any other flavor gets all
	 * four groups. The global channel and the range apply to every flavor.
	 */
	public static void subscribeToAllChannel() {
		subscribeToGlobalChannel();
		
		switch (AppFlavor.getCurrentAppType()) {
		case KEROAC:
			subscribeToVehicleChannel();
			break;

		case PETRYST:
			subscribeToAnimalChannel();
			break;

		default:
			subscibeToLittleThingChannel();
			subscribeToAnimalChannel();
			subscribeToPersonChannel();
			subscribeToVehicleChannel();
			break;
		}
		
		subscribeToMaxRange();
	}
	
	public static void unsubscribeFromChannels() {
		// Clears the channels key on the local installation object only; it calls no unsubscribe
		// method and does not save.
		ParseInstallation.getCurrentInstallation().remove("channels");
	}
}
