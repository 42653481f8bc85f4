/*
 * Holds a preferred string, a list of backup strings and an AdStrategy. The AdStrategy sits under
 * the field name adStratergyParam and stays null until set.
 */
package com.pellara.sspro.api.response;

import java.util.ArrayList;
import java.util.List;

public class MachineListData {

    /**
     * Starts as an empty list. setBackups can replace it with any list, null included.
     */
    private List<String> backups = new ArrayList<>();

    private String prefer;

    private AdStrategy adStratergyParam;

    public AdStrategy getAdStratergyParam() {
        return adStratergyParam;
    }

    public List<String> getBackups() {
        return backups;
    }

    public String getPrefer() {
        return prefer;
    }

    public void setAdStratergyParam(AdStrategy adStratergyParam) {
        this.adStratergyParam = adStratergyParam;
    }

    public void setBackups(List<String> backups) {
        this.backups = backups;
    }

    public void setPrefer(String prefer) {
        this.prefer = prefer;
    }
}
