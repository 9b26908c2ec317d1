/*
 * Holds a package name with a list of feature strings. The list may start null and is created as
 * an ArrayList the first time a feature is added.
 */
package com.talletia.heartyservice.speedup.client;

import java.util.ArrayList;
import java.util.List;

public class Cockroach {

    String packageName;

    List<String> featureList;

    public Cockroach(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Stores the given list reference itself, so later adds go into the caller's list.
     */
    public Cockroach(String packageName, List<String> featureList) {
        this.featureList = featureList;
        this.packageName = packageName;
    }

    public void addFeature(String feature) {
        if (featureList == null) {
            featureList = new ArrayList<String>();
        }
        featureList.add(feature);
    }

    /**
     * Appends every element of the argument; a null argument makes addAll throw.
     */
    public void addFeatures(List<String> featureList) {
        if (this.featureList == null) {
            this.featureList = new ArrayList<String>();
        }
        this.featureList.addAll(featureList);
    }

}
