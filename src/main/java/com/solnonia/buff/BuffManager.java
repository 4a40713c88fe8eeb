/*
 * Keeps the client's active buffs and fires them on a timer. readBuffs creates buffs from a packet
 * or updates them in place, and readRemove drops one by id. update is called repeatedly: it
 * expires spent buffs and, for each ready one, shows its resolved text in the subtitle bar and
 * restarts its timer. The id map and the list must hold the same Buff objects, so both are always
 * changed together.
 */
package com.solnonia.buff;

import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.util.IntMap;

import java.util.ArrayList;

public final class BuffManager
{
    /**
     * Looks up a buff by id; buffs holds the same objects in the order they are updated.
     */
    private IntMap table;
    private ArrayList buffs;

    public BuffManager()
    {
        this.table = new IntMap(100);
        this.buffs = new ArrayList(100);
    }

    /**
     * Removes the entry from both structures; an unknown id changes nothing.
     */
    private void removeById(int id)
    {
        Buff buff = (Buff)this.table.remove(id);

        if (buff != null)
        {
            this.buffs.remove(buff);
        }
    }
    
    public final void update()
    {
        for (int i = 0; i < buffs.size(); i++)
        {
            Buff buff = (Buff)buffs.get(i);
            
            // A count of -1 means the buff never expires; any other count of zero or less removes
            // it before it can fire.
            if (buff.remaining <= 0 && buff.remaining != -1)
            {
                int buffId = buff.id;
                table.remove(buffId);
                buffs.remove(i);
            }
            else if (buff.isReady())
            {
                // Text is resolved through the chat screen using the buff's kind before it is
                // shown.
                String newText = GameScreen.chatScreen.resolve(buff.kind, buff.text);
                GameScreen.subtitleBar.run(newText, buff.id);
                buff.tick();
                
                // Example: remaining 2 fires and becomes 1, fires again and becomes 0, and is
                // removed on the next update, so it fires twice in total.
                if (buff.remaining > 0)
                {
                    buff.remaining--;
                }
                else if (buff.remaining != -1)
                {
                    buff.remaining = 0;
                }
            }
        }
    }
    
    public final void readBuffs(Packet reader)
    {
        // Payload: a count, then for each buff its id, text, remaining, interval and kind, read in
        // that order.
        int buffNums = reader.readInt();
        
        for (int i2 = 0; i2 < buffNums; i2++)
        {
            int id = reader.readInt();
            String text = reader.readString();
            int remaining = reader.readInt();
            int interval = reader.readInt();
            int kind = reader.readInt();
            // An existing buff keeps its object and timer and only has its fields overwritten.
            Buff buff = (Buff)this.table.get(id);
            if (buff == null)
            {
                buff = new Buff(id);
            }
         
            buff.text = text;
            buff.remaining = remaining;
            buff.interval = interval;
            buff.kind = kind;
            
            Buff curBuff = (Buff)this.table.get(buff.id);
            // This is true only for a newly created buff, which is then registered in both the map
            // and the list.
            if (curBuff != buff)
            {
                this.removeById(buff.id);
                this.table.put(buff.id, buff);
                this.buffs.add(buff);
            }
        }
    }
    
    public final void readRemove(Packet reader)
    {
        int id = reader.readInt();
        this.removeById(id);
    }
}
