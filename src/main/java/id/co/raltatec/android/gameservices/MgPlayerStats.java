package id.co.raltatec.android.gameservices;

import com.google.android.gms.games.stats.PlayerStats;

/**
 * Plain holder copied from PlayerStats, so callers do not depend on the Games types. The setters
 * allow filling it without a PlayerStats.
 */
public class MgPlayerStats {
	
	// Player's average session length in minutes
	private float	averageSessionLength;
	
	// Probability p, where 0 <= p <= 1, giving probability (as percentage) of user churning within next seven days
	private float	churnProbability;
	
	// How many days since player last played the game
	private int daysSinceLastPlayed;
	
	// Number of purchases made by the player
	private int numberOfPurchases;
	
	// The player's total number of completed sessions
	private int numberOfSessions;
	
	// Player session length as a percentile rank against all other players tracked by Google Play (for the past 28 days)
	private float	sessionPercentile;
	
	// Player spend as a percentile rank against all other players tracked by Google Play (for the past 28 days)
	private float	spendPercentile;

	/**
	 * Not copied from PlayerStats. The PlayerStats constructor sets them to -1 to mark no value,
	 * while the no-argument constructor leaves them at 0.
	 */
	private float spendProbability;
	private float highSpenderProbability;
	private float totalSpendNext28Days;
	
	/**
	 * Every field starts at 0, including the three that the other constructor sets to -1.
	 */
	public MgPlayerStats(){
		
	}
	
	/**
	 * aPlayerStats must not be null. checkPlayerStats only calls this with a non-null value.
	 */
	public MgPlayerStats(PlayerStats aPlayerStats){
		averageSessionLength = aPlayerStats.getAverageSessionLength();
		churnProbability = aPlayerStats.getChurnProbability();
		daysSinceLastPlayed = aPlayerStats.getDaysSinceLastPlayed();
		numberOfPurchases = aPlayerStats.getNumberOfPurchases();
		numberOfSessions = aPlayerStats.getNumberOfSessions();
		sessionPercentile = aPlayerStats.getSessionPercentile();
		spendPercentile = aPlayerStats.getSpendPercentile();

		// initiate default value
		highSpenderProbability = -1f;
		spendProbability = -1f;
		totalSpendNext28Days = -1f;
	}

	public float getAverageSessionLength() {
		return averageSessionLength;
	}

	public void setAverageSessionLength(float averageSessionLength) {
		this.averageSessionLength = averageSessionLength;
	}

	public float getChurnProbability() {
		return churnProbability;
	}

	public void setChurnProbability(float churnProbability) {
		this.churnProbability = churnProbability;
	}

	public int getDaysSinceLastPlayed() {
		return daysSinceLastPlayed;
	}

	public void setDaysSinceLastPlayed(int daysSinceLastPlayed) {
		this.daysSinceLastPlayed = daysSinceLastPlayed;
	}

	public int getNumberOfPurchases() {
		return numberOfPurchases;
	}

	public void setNumberOfPurchases(int numberOfPurchases) {
		this.numberOfPurchases = numberOfPurchases;
	}

	public int getNumberOfSessions() {
		return numberOfSessions;
	}

	public void setNumberOfSessions(int numberOfSessions) {
		this.numberOfSessions = numberOfSessions;
	}

	public float getSessionPercentile() {
		return sessionPercentile;
	}

	public void setSessionPercentile(float sessionPercentile) {
		this.sessionPercentile = sessionPercentile;
	}

	public float getSpendPercentile() {
		return spendPercentile;
	}

	public void setSpendPercentile(float spendPercentile) {
		this.spendPercentile = spendPercentile;
	}

	public float getSpendProbability() {
		return spendProbability;
	}

	public void setSpendProbability(float spendProbability) {
		this.spendProbability = spendProbability;
	}

	public float getHighSpenderProbability() {
		return highSpenderProbability;
	}

	public void setHighSpenderProbability(float highSpenderProbability) {
		this.highSpenderProbability = highSpenderProbability;
	}

	public float getTotalSpendNext28Days() {
		return totalSpendNext28Days;
	}

	public void setTotalSpendNext28Days(float totalSpendNext28Days) {
		this.totalSpendNext28Days = totalSpendNext28Days;
	}
	
	
	
}
