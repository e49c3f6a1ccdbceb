/*
 * Base for every update source: subclasses fetch new links in getUpdatedLinks and keep the
 * position of the last entry seen in lastUpdate, which callers read back after fetching. toString
 * uses advisoryName, so that field must be set first.
 */
package model;

import java.util.List;

public abstract class Advisory  {

    protected AdvisoryName advisoryName = null;
    protected String lastUpdate;

    public abstract List<String> getUpdatedLinks();

    public String getLastUpdate(){
        return this.lastUpdate;
    }

    public AdvisoryName getAdvisoryName() {
        return this.advisoryName;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setAdvisoryName(AdvisoryName advisoryName) {
        this.advisoryName = advisoryName;
    }

    @Override
    public String toString() {
        return this.advisoryName.toString();
    }
}
