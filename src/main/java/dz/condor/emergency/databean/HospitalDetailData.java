/*
 * Carries one result's icon link, name, reference, address, coordinates and a precomputed
 * distance. Only the distance takes part in ordering, so a list sorted with Collections.sort comes
 * out nearest first.
 */
package dz.condor.emergency.databean;

/**
 * One place from the places search. Sorts by distance, nearest first.
 */
public class HospitalDetailData implements Comparable<HospitalDetailData> {

	private String iconUrl;
	private String name;
	private String refrence;
	private String address;
	private double lat;
	private double lng;
	private double hospitalDistance;

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRefrence() {
		return refrence;
	}

	public void setRefrence(String refrence) {
		this.refrence = refrence;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getHospitalDistance() {
		return hospitalDistance;
	}

	public void setHospitalDistance(double hospitalDistance) {
		this.hospitalDistance = hospitalDistance;
	}

	/**
	 * Double.compare gives ascending order, e.g. 0.8 before 2.5. Equal distances compare as 0, and
	 * NaN sorts after every number.
	 */
	@Override
	public int compareTo(HospitalDetailData other) {
		return Double.compare(hospitalDistance, other.hospitalDistance);
	}
}
