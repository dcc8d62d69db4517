package at.renverex.renverex.data;

import android.location.Location;

public class LocationUtil {
	
	//we don't care about uncertainties over 1 million meters
	private final static float MAX_UNCERTAINTY = 1000000;
	
	/*
	 * The uncertainty is the accuracy radius in meters, grown by the distance
	 * a person could have walked since the fix was taken (0.28f = m/s)
	 */
	private static float calcUncertainty(Location location) {
		// Null locations and fixes without accuracy rank worst.
		float uncertainty = MAX_UNCERTAINTY;
		if (location != null && location.hasAccuracy()) {
			final float MEAN_WALKING_SPEED = 0.28f;  // m/s
			// Example: an accuracy of 20 m and a fix 60 s old give 20 + 16.8 = 36.8 m.
			float deltatime = (System.currentTimeMillis() - location.getTime()) / 1000f;
			float movement = MEAN_WALKING_SPEED * deltatime;
			uncertainty = location.getAccuracy() + movement;
		}
		return uncertainty;
	}

	/*
	 * Compare between the two locations and return the one with lower uncertainty
	 */
	public static Location getBetterLocation(Location current, Location candidate) {
		Location result;
		if (current == null || candidate == null) {
			// If only one is null the other wins; if both are null, null is returned.
			result = (current != null) ? current : candidate;
		} else {
			float currentUncertainty = calcUncertainty(current);
			float candidateUncertainty = calcUncertainty(candidate);
			// On a tie the current location is kept.
			if (currentUncertainty <= candidateUncertainty) {
				result = current;
			} else {
				result = candidate;
			}
		}
		return result;
	}
	
}
