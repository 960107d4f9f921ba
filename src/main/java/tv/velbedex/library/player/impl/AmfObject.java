/*
 * Reads and writes AMF0-encoded values over a RawData buffer, whose offset field is the shared
 * cursor that every reader and writer starts from and moves forward. Each AmfObject node holds a
 * type byte, an optional key and the value field matching that type, and objects, arrays and mixed
 * arrays keep their children in chainValue. Parsing enters through readchain or readPacket, which
 * consumes the marker and dispatches to a typed reader; nested values recurse back into
 * readPacket. Encoding builds a tree with the chain_* helpers, then writepacket emits the marker
 * and dispatches to a typed writer that calls increase_length before storing bytes. amf_chain_dump
 * logs a tree for debugging.
 */
package tv.velbedex.library.player.impl;

import android.util.Log;

import java.util.Enumeration;
import java.util.Vector;

/*
 * minimal AMF0 reader/writer
 */
class AmfObject {

    /**
     * Marker byte from AmfConstants; it decides which of the value fields below is meaningful.
     */
    public byte type;
    /**
     * Name of this value inside its parent object or mixed array; null for array elements and
     * built roots. readobject reuses it as scratch, so an object parsed at top level ends up with
     * an empty key.
     */
    public String key = null;
    public double doubleValue;
    public boolean boolValue;
    public String stringValue;
    /**
     * Children of object, array and mixed-array values in read or insertion order; the constructor
     * makes it empty so the chain_* helpers can append at once.
     */
    public Vector<AmfObject> chainValue = null;

    public AmfObject()
    {
        chainValue = new Vector<AmfObject>();
    }
    
    /*
     * read AMF values from the packet until it is consumed or a value fails to parse
     */
    public static Vector<AmfObject> readchain(RawData rd)
    {
        // Starts at capacity two and grows by two; a value that fails to parse is dropped and ends
        // the loop, while values parsed before it are kept.
        Vector<AmfObject> v = new Vector<AmfObject>(2, 2);
        AmfObject item;
        while(rd.offset < rd.data.length)
        {
            item = new AmfObject();
            if(1 != item.readPacket(rd))
                break;
            v.addElement(item);
        }

        return v;
    }
    /*
     * parse an amf structure from a data packet
     * returns int: 0 on failure, 1 on success
     */
    public int readPacket(RawData rd) {
        
        int success = 1;
        
        if(rd.offset < 0 || rd.offset >= rd.data.length) {
            return 0;
        }
        // The marker is consumed before dispatch, so each typed reader starts at the payload.
        type = rd.get();

        switch(type) {
        case AmfConstants.AMFValueDouble:
            success = this.readdouble(rd);
            break;
        case AmfConstants.AMFValueBool:
            success = this.readbool(rd);
            break;
        case AmfConstants.AMFValueString:
            success = this.readstring(rd);
            break;
        case AmfConstants.AMFValueObject:
            success = this.readobject(rd);
            break;
        case AmfConstants.AMFValueMixedArray:
            success = this.readmixedarray(rd);
            break;
        case AmfConstants.AMFValueArray:
            success = this.readarray(rd);
            break;
        // Null and undefined carry no payload, so only the marker is consumed.
        case AmfConstants.AMFValueUndefined:
        case AmfConstants.AMFValueNull:
            break;
        default:
            // Any marker not listed fails the read, which also stops readchain.
            success = 0;
        }
        return success;
    }

    public int readdouble(RawData rd)
    {
        // All 8 payload bytes must be present before the loop, so the loop cannot run past the
        // buffer.
        if((rd.data.length - rd.offset) < 8) {
            return 0;
        }
        // big-endian 8 byte IEEE 754 value
        long tmp = 0x0;
        // The first byte read is shifted left by 56 and the last by 0, and & 0xff keeps negative
        // bytes from sign-extending; bytes 3F F0 00 00 00 00 00 00 give bits 0x3FF0000000000000,
        // which is 1.0.
        for (int i = 56; i >= 0; i-=8) {
            tmp |= (((long)rd.get() & 0xff) << i);
        }
        doubleValue = Double.longBitsToDouble(tmp);
        return 1;
    }

    public int readbool(RawData rd)
    {
        if(rd.data.length <= rd.offset) {
            return 0;
        }

        // Any nonzero byte counts as true.
        boolValue = rd.get() != 0;
        return 1;
    }

    public int readstring(RawData rd)
    {
        if((rd.data.length - rd.offset) < 2) {
            return 0;
        }
        // getString returns null both for a missing prefix and for a length longer than what
        // remains, so both cases fail here.
        stringValue = this.getString(rd);
        if(stringValue == null) {
            return 0;
        }
        return 1;
    }

    /*
     * read a string prefixed with its 2-byte length and advance the offset past it
     */
    public String getString(RawData rd){
        String _str = null;
        if((rd.data.length - rd.offset) < 2) {
              return _str;
        }
        else{
            int length = rd.getInt16();
            if(length < 0 || length > rd.data.length - rd.offset) {
                return null;
            }
            // Decodes with the platform default charset, the same one getBytes uses in writestring
            // and writekey.
            _str = new String(rd.data, rd.offset, length);
            rd.offset += length;
            return _str;
        }
    }

    /*
     * read key/value pairs until the empty key followed by the object end marker (9)
     */
    public int readobject(RawData rd)
    {
        // A fresh chain replaces any children this node already had.
        chainValue = new Vector<AmfObject>();
        AmfObject _obj;

        while(true)
        {
            
            if((rd.data.length - rd.offset) < 2) {
                return 0;
            }
        
            key = this.getString(rd);

            if(key == null || rd.offset >= rd.data.length) {
                return 0;
            }

            // An object ends with an empty key followed by marker 9, the bytes 00 00 09 that
            // writeobject emits; the 9 is consumed here, while an empty key followed by any other
            // byte is read as a normal entry.
            if(key.length() == 0 && rd.data[rd.offset] == 9){
                rd.offset++;    
                break;
            }

            _obj = new AmfObject();
            
            if(_obj.readPacket(rd) == 0)
                return 0;
            // Set only after readPacket returns, because a nested object's own readobject leaves
            // that child's key as the empty terminator key.
            _obj.key = key;
            chainValue.addElement(_obj);
        }
        return 1;
    }

    /*
     * assumes the passed packet will start with a 4-byte count of the elements inside
     */
    public int readarray(RawData rd){
        
        if((rd.data.length - rd.offset) < 4) {
            return 0;
        }
        // Each of the n elements is a full marker-prefixed value with no key, so their key fields
        // stay null.
        int n = rd.getInt32();

        chainValue = new Vector<AmfObject>();
        AmfObject _obj;
        // A count of zero or less skips the loop and succeeds with an empty chain.
        for(int i = 0; i < n; ++i){
            _obj = new AmfObject();
    
            if(_obj.readPacket(rd) == 0) {
                return 0;
            }
            chainValue.addElement(_obj);
        }
        return 1;
    }

    public int readmixedarray(RawData rd){
        // the 4-byte length of the mixed array is skipped
        if((rd.data.length - rd.offset) < 4) {
            return 0;
        }
        rd.offset += 4;
        // Entries are read exactly like an object's, so the skipped count does not limit them;
        // only the 00 00 09 terminator ends the list.
        return this.readobject(rd);
    }

    /*
     * return the first chain element with the given key, or null
     */
    public AmfObject amf_chain_extract(String key)
    {
        // Linear scan that returns the first match, so with duplicate keys the earliest wins; each
        // child compared needs a non-null key.
        for(int i = 0; i < chainValue.size(); i++)
            if(chainValue.elementAt(i).key.compareTo(key) == 0)
                return chainValue.elementAt(i);
        return null;
    }
    /*
     * append a string value with the given key to the chain
     */
    public void chain_string(String _key, String _value)
    {
        AmfObject obj = new AmfObject();
        obj.type = AmfConstants.AMFValueString;
        obj.key = _key;
        obj.stringValue = _value;
        chainValue.addElement(obj);
    }

    /*
     * append a double value with the given key to the chain
     */
    public void chain_double(String _key, double _value)
    {
        AmfObject obj = new AmfObject();
        obj.type = AmfConstants.AMFValueDouble;
        obj.key = _key;
        obj.doubleValue = _value;
        chainValue.addElement(obj);
    }

    /*
     * append a null value with the given key to the chain
     */
    public void chain_null(String _key)
    {   
        AmfObject obj = new AmfObject();
        obj.type = AmfConstants.AMFValueNull;
        obj.key = _key;
        chainValue.addElement(obj);
    }

    /*
     * append a bool value with the given key to the chain
     */
    public void chain_bool(String _key, boolean _value)
    {
        AmfObject obj = new AmfObject();
        obj.type = AmfConstants.AMFValueBool;
        obj.key = _key;
        obj.boolValue = _value;
        chainValue.addElement(obj);
    }
    /*
     * append an object value with the given key to the chain
     */
    public void chain_object(String _key, AmfObject _value)
    {
        AmfObject obj = new AmfObject();
        obj.type = AmfConstants.AMFValueObject;
        obj.key = _key;
        // The child shares _value's chainValue vector instead of a copy, so later appends to
        // _value also appear under this key.
        obj.chainValue = _value.chainValue;
        chainValue.addElement(obj);
    }

    /*
     * append an array value with the given key to the chain
     */
    public void chain_array(String _key, AmfObject _value)
    {
        AmfObject obj = new AmfObject();
        obj.type = AmfConstants.AMFValueArray;
        obj.key = _key;
        // Shares _value's vector, as chain_object does.
        obj.chainValue = _value.chainValue;
        chainValue.addElement(obj);
    }

    /*
     * append a mixed array value with the given key to the chain
     */
    public void chain_mixedarray(String _key, AmfObject _value)
    {
        AmfObject obj = new AmfObject();
        obj.type = AmfConstants.AMFValueMixedArray;
        obj.key = _key;
        // Shares _value's vector, as chain_object does.
        obj.chainValue = _value.chainValue;
        chainValue.addElement(obj);
    }

    /*
     * append a date value with the given key to the chain
     */
    public void chain_date(String _key, double _value)
    {
        AmfObject obj = new AmfObject();
        obj.type = AmfConstants.AMFValueDate;
        obj.key = _key;
        obj.doubleValue = _value;
        chainValue.addElement(obj);
    }

    /*
     * write this value with its type marker; returns 0 for unsupported types
     */
    public int writepacket(RawData rd)
    {     
        int n; 
        
        // ready the packet
        if(rd == null)
            rd = new RawData(new byte[1]);
        else{
            // Room for the marker byte, which is written before the switch.
            rd.increase_length(1);
        }
        // add the special identifying byte of this packet
        rd.data[rd.offset++] = this.type;
        
        n = 0;
        switch(this.type)
        {
            case AmfConstants.AMFValueDouble:
                n = this.writedouble(rd);
                break;
            case AmfConstants.AMFValueBool:
                n = this.writebool(rd);
                break;
            case AmfConstants.AMFValueString:
                n = this.writestring(rd);
                break;
            case AmfConstants.AMFValueObject:
                n = this.writeobject(rd);
                break;
            case AmfConstants.AMFValueArray:
                n = this.writearray(rd);
                break;
            case AmfConstants.AMFValueMixedArray:
                n = this.writemixedarray(rd);
                break;
            case AmfConstants.AMFValueUndefined:
            // Null and undefined have no payload beyond the marker already written, and return 0
            // like unknown types.
            case AmfConstants.AMFValueNull:
            default:
                n = 0;
        }
        return n;
    }

    private int writedouble(RawData rd)
    {
        rd.increase_length(8);
        // big-endian bytes of the IEEE 754 representation
        long value = Double.doubleToLongBits(this.doubleValue);
        for(int i = 0; i < 8; i++) {
          // Byte i counted from the least significant lands at offset+7-i, so 1.0 is written as 3F
          // F0 00 00 00 00 00 00.
          rd.data[(rd.offset+7)-i] = (byte)(value >> (i*8));
        }
        // Offset moves only after the loop, because the loop indexes from the current offset.
        rd.offset += 8;
        return 1;
    }

    private int writebool(RawData rd)
    {
        rd.increase_length(1);
        if(this.boolValue) {
          rd.data[rd.offset] = (byte)1;
        }
        else{
          rd.data[rd.offset] = (byte)0;  
        }
        rd.offset++;
        return 1;
    }

    private int writestring(RawData rd)
    {
        // The prefix is the byte count from getBytes, not the character count.
        byte[] temp = this.stringValue.getBytes();
        int l = temp.length;
        rd.increase_length(2+l);
        // Two-byte big-endian length: 300 bytes give prefix 01 2C.
        rd.data[rd.offset] = (byte) (l >> 8);
        rd.data[rd.offset+1] = (byte) (l & 0xff);
        rd.offset+=2;
        for(int i = 0; i < l; i++)
            rd.data[rd.offset+i] = temp[i];
        rd.offset+=l;
        return 1;
    }

    /*
     * write the key as a 2-byte length followed by its bytes
     */
    public int writekey(RawData rd)
    {
        // No marker byte is written, since keys inside objects are bare length-prefixed strings;
        // writeobject calls this before each child's writepacket, so the key must be non-null.
        byte[] temp = this.key.getBytes();
        int l = temp.length;
        rd.increase_length(2+l);
        rd.data[rd.offset] = (byte) (l >> 8);
        rd.data[rd.offset+1] = (byte) (l & 0xff);
        rd.offset+=2;
        for(int i = 0; i < l; i++)
            rd.data[rd.offset+i] = temp[i];
        rd.offset+=l;
        return 1;
    }

    private int writeobject(RawData rd)
    {
        for(int i = 0; i < this.chainValue.size(); ++i){
            // Key first, then marker and payload, the order readobject reads them back.
            chainValue.elementAt(i).writekey(rd);
            chainValue.elementAt(i).writepacket(rd);
        }
        // end the object section by inserting 'object end' indicator
        rd.increase_length(3);
        rd.data[rd.offset++] = 0;
        rd.data[rd.offset++] = 0;
        rd.data[rd.offset++] = 9;
        return 1;
    }

    private int writemixedarray(RawData rd)
    {
        // The element count goes ahead of the keyed entries; readmixedarray skips it when reading.
        this.writecount(rd);
        return this.writeobject(rd);
    }

    private int writearray(RawData rd)
    {
        this.writecount(rd);

        // Array elements are written without keys, matching readarray.
        for(int i = 0; i < chainValue.size(); i++)
            this.chainValue.elementAt(i).writepacket(rd);
        return 1;
    }
    
    private void writecount(RawData rd)
    {
        rd.increase_length(4);

        int n = chainValue.size();
        // The count is stored big-endian, filled from the last byte backwards: 258 gives 00 00 01
        // 02.
        rd.data[3+rd.offset] = (byte) (n & 0xFF); n >>= 8;
        rd.data[2+rd.offset] = (byte) (n & 0xFF); n >>= 8;
        rd.data[1+rd.offset] = (byte) (n & 0xFF); n >>= 8;
        rd.data[0+rd.offset] = (byte) (n & 0xFF);
        rd.offset += 4;
    }

    /**
     * Compares the n-th child's string with s and returns compareTo's result, so 0 means equal;
     * returns 1 when n is past the end or that child is not a string, and prints the child's value
     * to standard error.
     */
    public int chain_strcmp(int n, String s)
    {
        int res;
        System.err.print("STRINGCOMPARE ");
        
        if(chainValue.size() - 1 < n)
            return 1;
        else
        {
            AmfObject item = chainValue.elementAt(n);
            if(item.type == AmfConstants.AMFValueString){
                System.err.println(item.stringValue);
                res = item.stringValue.compareTo(s);
            }
            else{
                return 1;
            }
            return res;
        }
    }
    
    /*
     * log the chain recursively, indenting nested values
     */
    public static void amf_chain_dump(AmfObject chain, int level)
    {
        AmfObject value;
        String key = "";
        String spaces;

        // Levels start at 2 and rise by 2 per nesting, so at most 50 levels are logged before this
        // guard returns.
        if(chain == null || chain.chainValue == null || level > 100)
            return;

        if(level == 0) {
            Log.d("AmfObject", "AMF dump:");
            level = 2;

        }
        // Pads a single space to width level, so level 4 indents by four characters.
        spaces = String.format("%"+level+"s", " ");

        for(Enumeration<AmfObject> chainElements = chain.chainValue.elements() ; chainElements.hasMoreElements() ;) {
            value = chainElements.nextElement();
            // Array elements and built roots have no key and show as empty.
            if(value.key == null) {
                key = "";
            } else {
                key = value.key;
            }
            switch(value.type){
            case AmfConstants.AMFValueDouble:
                Log.d("AmfObjectDump",String.format("%sdouble (%s): %f", spaces, key, value.doubleValue));
                break;
            case AmfConstants.AMFValueBool:
                Log.d("AmfObjectDump",String.format("%sbool (%s): %b", spaces, key, value.boolValue));
                break;
            case AmfConstants.AMFValueString:
                Log.d("AmfObjectDump",String.format("%sstring (%s): %s", spaces, key, value.stringValue));
                break;
            case AmfConstants.AMFValueObject:
                Log.d("AmfObjectDump",String.format("%sobject (%s)", spaces, key));
                amf_chain_dump(value, level+2);
                break;
            case AmfConstants.AMFValueNull:
                Log.d("AmfObjectDump",String.format("%snull (%s)", spaces, key));
                break;
            case AmfConstants.AMFValueUndefined:
                Log.d("AmfObjectDump",String.format("%sundefined (%s)", spaces, key));
                break;
            case AmfConstants.AMFValueMixedArray:
                Log.d("AmfObjectDump",String.format("%smixed (%s)", spaces, key));
                amf_chain_dump(value, level+2);
                break;
            case AmfConstants.AMFValueArray:
                Log.d("AmfObjectDump",String.format("%sarray (%s)", spaces, key));
                amf_chain_dump(value, level+2);
                break;
            case AmfConstants.AMFValueDate:
                Log.d("AmfObjectDump",String.format("%sdate (%s): %f", spaces, key, value.doubleValue));
                break;
            default:
                Log.d("AmfObjectDump",String.format("%sunknown (%s): %d", spaces, key, value.type));
                break;
            }
        }
    }
}
