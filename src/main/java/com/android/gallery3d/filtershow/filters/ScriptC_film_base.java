/*
 * Feeds a RenderScript script with lookup textures, allocations, a sampler, float factors and
 * unsigned sizes through 22 numbered globals, slots 0 to 21. Each setter also keeps its value in a
 * matching field. Three kernels follow: slot 1 takes a BOOLEAN input with no output, slot 2 fills
 * a U8_4 output with no input, and slot 3 maps a U8_4 image to a U8_4 output of the same shape.
 * The four unsigned setters share one packer, and synchronized setters keep their reset-and-fill
 * steps from interleaving.
 */
package com.android.gallery3d.filtershow.filters;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Sampler;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class ScriptC_film_base extends ScriptC {
    private float blendStyleFac;
    private float blendStyleFacInv;
    private Allocation blendStyleMem;
    private float blurBlend;
    private Allocation blurLookupTexture1;
    private Allocation blurLookupTexture2;
    private float blurStrength;
    private long blurTextureHeight;
    private long blurTextureWidth;
    private Allocation brightnessSource;
    private long brightnessY;
    private Allocation curveLookupTexture;
    private Allocation curveSourceDef;
    private Allocation gResampleSource;
    private float overHm1;
    private float overWm1;
    private Sampler sampler;
    private float saturation;
    private long styleMemY;
    private float vignetteStrength;
    private float vignetteStretchFac0;
    private float vignetteStretchFac1;
    private Element f32Element;
    private Element u32Element;
    /**
     * The four unsigned setters share this packer: styleMemY, brightnessY, blurTextureWidth and
     * blurTextureHeight, which write slots 14, 15, 19 and 20.
     */
    private FieldPacker u32Packer;
    private Element u8Vec4Element;
    /**
     * These initializers run after super() returns, so mRS is already set when the elements are
     * built.
     */
    private Element allocationElement = Element.ALLOCATION(this.mRS);
    private Element samplerElement = Element.SAMPLER(this.mRS);
    private Element booleanElement = Element.BOOLEAN(this.mRS);

    public ScriptC_film_base(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        // The packer starts as null, so the first unsigned setter creates the 4-byte packer.
        this.u32Packer = null;
        this.f32Element = Element.F32(this.mRS);
        this.u32Element = Element.U32(this.mRS);
        this.u8Vec4Element = Element.U8_4(this.mRS);
    }

    public synchronized void set_overWm1(float v) {
        setVar(0, v);
        this.overWm1 = v;
    }

    public synchronized void set_overHm1(float v) {
        setVar(1, v);
        this.overHm1 = v;
    }

    public synchronized void set_blurLookupTexture1(Allocation v) {
        setVar(2, v);
        this.blurLookupTexture1 = v;
    }

    public synchronized void set_blurLookupTexture2(Allocation v) {
        setVar(3, v);
        this.blurLookupTexture2 = v;
    }

    public synchronized void set_curveLookupTexture(Allocation v) {
        setVar(4, v);
        this.curveLookupTexture = v;
    }

    public synchronized void set_saturation(float v) {
        setVar(5, v);
        this.saturation = v;
    }

    public synchronized void set_blurStrength(float v) {
        setVar(6, v);
        this.blurStrength = v;
    }

    public synchronized void set_vignetteStrength(float v) {
        setVar(7, v);
        this.vignetteStrength = v;
    }

    public synchronized void set_vignetteStretchFac0(float v) {
        setVar(8, v);
        this.vignetteStretchFac0 = v;
    }

    public synchronized void set_vignetteStretchFac1(float v) {
        setVar(9, v);
        this.vignetteStretchFac1 = v;
    }

    public synchronized void set_blurBlend(float v) {
        setVar(10, v);
        this.blurBlend = v;
    }

    public synchronized void set_brightnessSource(Allocation v) {
        setVar(11, v);
        this.brightnessSource = v;
    }

    public synchronized void set_curveSourceDef(Allocation v) {
        setVar(12, v);
        this.curveSourceDef = v;
    }

    public synchronized void set_blendStyleMem(Allocation v) {
        setVar(13, v);
        this.blendStyleMem = v;
    }

    /**
     * A long carries the unsigned 32-bit value. For example, 256 becomes one 4-byte word sent to
     * slot 14.
     */
    public synchronized void set_styleMemY(long v) {
        // reset rewinds the shared packer, so a value left by another unsigned setter is not sent
        // along with this one.
        if (this.u32Packer != null) {
            this.u32Packer.reset();
        } else {
            this.u32Packer = new FieldPacker(4);
        }
        this.u32Packer.addU32(v);
        setVar(14, this.u32Packer);
        this.styleMemY = v;
    }

    public synchronized void set_brightnessY(long v) {
        if (this.u32Packer != null) {
            this.u32Packer.reset();
        } else {
            this.u32Packer = new FieldPacker(4);
        }
        this.u32Packer.addU32(v);
        setVar(15, this.u32Packer);
        this.brightnessY = v;
    }

    public synchronized void set_blendStyleFac(float v) {
        setVar(16, v);
        this.blendStyleFac = v;
    }

    public synchronized void set_blendStyleFacInv(float v) {
        setVar(17, v);
        this.blendStyleFacInv = v;
    }

    /**
     * The sampler object is bound to slot 18 as a whole, not packed into bytes.
     */
    public synchronized void set_sampler(Sampler v) {
        setVar(18, v);
        this.sampler = v;
    }

    /**
     * The width and height pair follows the same reset-and-pack steps, writing slots 19 and 20.
     */
    public synchronized void set_blurTextureWidth(long v) {
        if (this.u32Packer != null) {
            this.u32Packer.reset();
        } else {
            this.u32Packer = new FieldPacker(4);
        }
        this.u32Packer.addU32(v);
        setVar(19, this.u32Packer);
        this.blurTextureWidth = v;
    }

    public synchronized void set_blurTextureHeight(long v) {
        if (this.u32Packer != null) {
            this.u32Packer.reset();
        } else {
            this.u32Packer = new FieldPacker(4);
        }
        this.u32Packer.addU32(v);
        setVar(20, this.u32Packer);
        this.blurTextureHeight = v;
    }

    public synchronized void set_gResampleSource(Allocation v) {
        setVar(21, v);
        this.gResampleSource = v;
    }

    /**
     * A null LaunchOptions covers the whole allocation, as in the other one-argument overloads.
     */
    public void forEach_createLookupTable(Allocation ain) {
        forEach_createLookupTable(ain, null);
    }

    /**
     * Only an input is passed, and it must have a BOOLEAN element or the call throws before
     * launch.
     */
    public void forEach_createLookupTable(Allocation ain, Script.LaunchOptions sc) {
        Element e = ain.getType().getElement();
        if (!e.isCompatible(this.booleanElement)) {
            throw new RSRuntimeException("Type mismatch with BOOLEAN!");
        }
        forEach(1, ain, (Allocation) null, (FieldPacker) null, sc);
    }

    public void forEach_resample(Allocation aout) {
        forEach_resample(aout, null);
    }

    /**
     * There is no input allocation, and the slot 2 kernel writes each cell of aout. Only U8_4
     * outputs are accepted.
     */
    public void forEach_resample(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(this.u8Vec4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(2, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    public void forEach_film_base(Allocation ain, Allocation aout) {
        forEach_film_base(ain, aout, null);
    }

    public void forEach_film_base(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(this.u8Vec4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(this.u8Vec4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0 = ain.getType();
        Type t1 = aout.getType();
        // Input and output must agree in cell count, X, Y, Z, faces and mipmaps. For example, a
        // 1024x768 input with a 512x384 output fails on count and throws before slot 3 runs.
        if (t0.getCount() != t1.getCount() || t0.getX() != t1.getX() || t0.getY() != t1.getY() || t0.getZ() != t1.getZ() || t0.hasFaces() != t1.hasFaces() || t0.hasMipmaps() != t1.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between input and output parameters!");
        }
        forEach(3, ain, aout, (FieldPacker) null, sc);
    }
}
