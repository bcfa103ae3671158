/*
 * Binds a RenderScript script to Java. Each set_ method writes one value into a numbered script
 * global with setVar and keeps the same value in a matching field. Each forEach_ pair checks the
 * allocation's element type and then launches the kernel at a fixed slot: slot 1 fills an F32
 * output, and slots 2 to 5 each take a BOOLEAN input. Globals are set before a launch, because a
 * kernel only sees values already written to the script.
 */
package com.android.gallery3d.filtershow.filters;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_antblur extends ScriptC {
    /**
     * These fields hold the last value passed to the matching setter, which is the same value
     * already pushed to the script.
     */
    private Allocation antLookup;
    private Element f32Element;
    private long height;
    private Allocation inputAlloc;
    private Allocation outputAlloc;
    private Element u32Element;
    private long width;
    /**
     * One 4-byte packer is shared by set_width and set_height and is created on first use. Both
     * setters are synchronized, so one cannot reset the packer while the other is filling it.
     */
    private FieldPacker u32Packer = null;
    private float centerX = 0.0f;
    private float centerY = 0.0f;
    private float maxDistance = 0.0f;
    private float innerRadius = 0.0f;
    private float blurRadiusFac = 0.0f;
    /**
     * Field initializers run after the superclass constructor returns, so mRS is already set when
     * these elements are built.
     */
    private Element allocationElement = Element.ALLOCATION(this.mRS);
    private Element booleanElement = Element.BOOLEAN(this.mRS);

    public ScriptC_antblur(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        this.f32Element = Element.F32(this.mRS);
        this.u32Element = Element.U32(this.mRS);
    }

    public synchronized void set_centerX(float v) {
        setVar(0, v);
        this.centerX = v;
    }

    public synchronized void set_centerY(float v) {
        setVar(1, v);
        this.centerY = v;
    }

    /**
     * The value is a long because Java has no unsigned 32-bit type. addU32 packs it as one
     * unsigned word, so a width of 1920 fills the 4 bytes sent to slot 2.
     */
    public synchronized void set_width(long v) {
        // reset rewinds the shared packer, so each call sends only the new value instead of
        // appending it after the previous one.
        if (this.u32Packer != null) {
            this.u32Packer.reset();
        } else {
            this.u32Packer = new FieldPacker(4);
        }
        this.u32Packer.addU32(v);
        setVar(2, this.u32Packer);
        this.width = v;
    }

    public synchronized void set_height(long v) {
        if (this.u32Packer != null) {
            this.u32Packer.reset();
        } else {
            this.u32Packer = new FieldPacker(4);
        }
        this.u32Packer.addU32(v);
        setVar(3, this.u32Packer);
        this.height = v;
    }

    public synchronized void set_maxDistance(float v) {
        setVar(4, v);
        this.maxDistance = v;
    }

    public synchronized void set_innerRadius(float v) {
        setVar(5, v);
        this.innerRadius = v;
    }

    public synchronized void set_blurRadiusFac(float v) {
        setVar(6, v);
        this.blurRadiusFac = v;
    }

    public synchronized void set_antLookup(Allocation v) {
        setVar(7, v);
        this.antLookup = v;
    }

    public synchronized void set_inputAlloc(Allocation v) {
        setVar(8, v);
        this.inputAlloc = v;
    }

    public synchronized void set_outputAlloc(Allocation v) {
        setVar(9, v);
        this.outputAlloc = v;
    }

    public void forEach_createAntLookup(Allocation aout) {
        // A null LaunchOptions makes the launch cover the whole allocation.
        forEach_createAntLookup(aout, null);
    }

    /**
     * Only an output is passed and the input is null, so the slot 1 kernel writes each cell of
     * aout. Any non-F32 allocation is rejected before launch.
     */
    public void forEach_createAntLookup(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(this.f32Element)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        forEach(1, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    public void forEach_blurLeftRight(Allocation ain) {
        forEach_blurLeftRight(ain, null);
    }

    /**
     * The four blur launches differ only in their slot, from 2 to 5. Each passes an input with no
     * output allocation, and throws before anything runs unless the input's element is BOOLEAN.
     */
    public void forEach_blurLeftRight(Allocation ain, Script.LaunchOptions sc) {
        Element e = ain.getType().getElement();
        if (!e.isCompatible(this.booleanElement)) {
            throw new RSRuntimeException("Type mismatch with BOOLEAN!");
        }
        forEach(2, ain, (Allocation) null, (FieldPacker) null, sc);
    }

    public void forEach_blurRightLeft(Allocation ain) {
        forEach_blurRightLeft(ain, null);
    }

    public void forEach_blurRightLeft(Allocation ain, Script.LaunchOptions sc) {
        Element e = ain.getType().getElement();
        if (!e.isCompatible(this.booleanElement)) {
            throw new RSRuntimeException("Type mismatch with BOOLEAN!");
        }
        forEach(3, ain, (Allocation) null, (FieldPacker) null, sc);
    }

    public void forEach_blurTopBottom(Allocation ain) {
        forEach_blurTopBottom(ain, null);
    }

    public void forEach_blurTopBottom(Allocation ain, Script.LaunchOptions sc) {
        Element e = ain.getType().getElement();
        if (!e.isCompatible(this.booleanElement)) {
            throw new RSRuntimeException("Type mismatch with BOOLEAN!");
        }
        forEach(4, ain, (Allocation) null, (FieldPacker) null, sc);
    }

    public void forEach_blurBottomTop(Allocation ain) {
        forEach_blurBottomTop(ain, null);
    }

    public void forEach_blurBottomTop(Allocation ain, Script.LaunchOptions sc) {
        Element e = ain.getType().getElement();
        if (!e.isCompatible(this.booleanElement)) {
            throw new RSRuntimeException("Type mismatch with BOOLEAN!");
        }
        forEach(5, ain, (Allocation) null, (FieldPacker) null, sc);
    }
}
