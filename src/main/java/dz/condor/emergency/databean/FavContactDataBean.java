/*
 * Holds one favourite contact, with no logic in its accessors. The two int flags match the int
 * call and sms columns of FavouriteContactsDBAdaper, and no phone number is kept here.
 */
package dz.condor.emergency.databean;

/**
 * One favourite contact: its id, name and the call and SMS flags (1 on, 0 off).
 */
public class FavContactDataBean {

	private String id;
	private String name;
	private int isCallActivated;
	private int isSMSActivated;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsCallActivated() {
		return isCallActivated;
	}

	public void setIsCallActivated(int isCallActivated) {
		this.isCallActivated = isCallActivated;
	}

	public int getIsSMSActivated() {
		return isSMSActivated;
	}

	public void setIsSMSActivated(int isSMSActivated) {
		this.isSMSActivated = isSMSActivated;
	}
}
