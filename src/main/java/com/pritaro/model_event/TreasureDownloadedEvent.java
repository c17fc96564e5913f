/*
 * Event that carries one downloaded Treasure, given at construction.
 */
package com.pritaro.model_event;

import com.pritaro.model.Treasure;

public final class TreasureDownloadedEvent {

    public Treasure treasure;

    public TreasureDownloadedEvent(Treasure _treasure){
        treasure = _treasure;
    }
}
