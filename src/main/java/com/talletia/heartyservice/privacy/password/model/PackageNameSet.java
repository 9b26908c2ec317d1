/*
 * Room entity with one row per package name, the primary key, holding a nullable state and type as
 * Integers. All fields are final and set only by the constructor, so Room builds rows through it
 * by matching parameter names to columns. toString prints packageName and state but leaves out
 * type.
 */
package com.talletia.heartyservice.privacy.password.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(primaryKeys = "packageName")
public class PackageNameSet {

    @NonNull
    @ColumnInfo(name = "packageName")
    private final String packageName;

    @ColumnInfo(name = "state")
    private final Integer state;

    @ColumnInfo(name = "type")
    private final Integer type;

    public PackageNameSet(@NonNull String packageName, Integer state, Integer type) {
        this.packageName = packageName;
        this.state = state;
        this.type = type;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public Integer getState() {
        return state;
    }

    public Integer getType() {
        return type;
    }

    @Override
    public String toString() {
        return "PackageNameSet{" +
                "packageName='" + packageName + '\'' +
                ", state=" + state +
                '}';
    }
}
