/*
 * Holds two lists of Contact, popular and recent, with value equality: equals and hashCode both
 * work over the two lists, and a null list matches only another null list.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.util.List;

public class ContactLists {

	private List<Contact> popular;
	private List<Contact> recent;
	
	public List<Contact> getPopular() {
		return popular;
	}
	
	public void setPopular(List<Contact> popular) {
		this.popular = popular;
	}
	
	public List<Contact> getRecent() {
		return recent;
	}
	
	public void setRecent(List<Contact> recent) {
		this.recent = recent;
	}
	
	@Override
	public boolean equals(Object object) {
	    boolean sameObject;
	    if (this == object) {
	        sameObject = true;
	    } else if (object != null && ContactLists.class == object.getClass()) {
	        ContactLists that = (ContactLists) object;
	        sameObject = true;
	        sameObject &= (this.popular != null ? this.popular.equals(that.popular) : that.popular == null);
	        sameObject &= (this.recent != null ? this.recent.equals(that.recent) : that.recent == null);
	    } else {
	        sameObject = false;
	    }
	
	    return sameObject;
	}
	
    @Override
    public int hashCode() {
        // The hash of popular times 31, plus the hash of recent; with both lists null the result
        // is 0, and equal list pairs always give equal hashes, as equals requires.
        int hashCode = (popular == null ? 0 : popular.hashCode()) * 31;
        hashCode = hashCode + (recent == null ? 0 : recent.hashCode());
        return hashCode;
    }
    
    @Override
    public String toString() {
        // The label printed here is Lists, not the class name.
        return "Lists{popular=" + popular + ", recent=" + recent + "}";
    }
}
