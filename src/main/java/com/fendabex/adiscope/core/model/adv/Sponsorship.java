/*
 * Wraps the sponsorship item list, stored and returned by reference with no copy and no null
 * check.
 */
package com.fendabex.adiscope.core.model.adv;

import java.io.Serializable;
import java.util.List;

public class Sponsorship implements Serializable {

    private List<SponsorshipItem> items;

    public List<SponsorshipItem> getItems() {
        return items;
    }

    public void setItems(List<SponsorshipItem> items) {
        this.items = items;
    }
}
