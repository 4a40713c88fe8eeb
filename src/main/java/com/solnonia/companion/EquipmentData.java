/*
 * Record of one pending equipment notice kept in GeneralScreen.pendingRecords: name, id, quality,
 * description and the item entries that EquipmentDialog lists.
 */
package com.solnonia.companion;

import java.util.ArrayList;

final class EquipmentData
{
    String name;

    long id;

    byte quality;

    String description;

    final GeneralScreen owner;

    ArrayList items;

    private EquipmentData(GeneralScreen screen)
    {
        items = new ArrayList(5);
        owner = screen;
    }

    EquipmentData(GeneralScreen screen, byte unused)
    {
        this(screen);
    }
}
