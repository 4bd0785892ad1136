package com.teldalia.kt.interfaces;

import com.teldalia.kt.beens.Areas;
import com.teldalia.kt.beens.Location;

import java.util.List;

/**
 * Callbacks for refreshing a map with locations, areas, or errors.
 */
public interface IUpdateMap {

    public void updateLocation(List<Location> list, int type);

    public void updateHistoryLocation();

    public void updateAllLocation();

    public void updateArea(List<Areas> areasList);

    public void updateErr(String msg);

    void sendSmsLocation();
}
