/*
 * Drives a RenderScript script over 4-byte U8_4 pixels. Setters push lookup and blur allocations,
 * image size, a 2-float midpoint and several float factors into numbered globals, and also keep
 * each value in a field. forEach_createLookupTable fills an F32 table, invoke_setupMatrices calls
 * script function 0, and forEach_centerfocus maps an input image to an output of identical shape.
 * The shared u32 packer and the synchronized setters keep the width and height writes from
 * interleaving.
 */
package com.android.gallery3d.filtershow.filters;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.Float2;
import android.support.v8.renderscript.Float3;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class ScriptC_centerfocus extends ScriptC {
    private Allocation blur;
    private float centerSize;
    private Allocation contrastLookup;
    private float contrast_factor;
    private float factor;
    private float filterStrength;
    private long height;
    private long width;
    private float innerBrightness;
    private float innerBrightness_exp;
    /**
     * These initializers run after super() has set mRS. The element objects are used only for type
     * checks before launches and for the midPoint write.
     */
    private Element f32Element = Element.F32(this.mRS);
    private Element f32Vec2Element = Element.F32_2(this.mRS);
    private Element f32Vec3Element = Element.F32_3(this.mRS);
    private Element u32Element = Element.U32(this.mRS);
    private Element u8Vec4Element = Element.U8_4(this.mRS);
    private Element allocationElement = Element.ALLOCATION(this.mRS);
    /**
     * One 4-byte packer is shared by set_width and set_height and is created on first use.
     */
    private FieldPacker u32Packer = null;
    /**
     * vec00, vec11, vec055, stepsLum and stepsMask live only on the Java side, because no setter
     * here sends them to the script.
     */
    private Float2 vec00 = null;
    private Float2 vec11 = null;
    private Float3 vec055 = null;
    private Float2 midPoint = null;
    private long stepsLum = 256;
    private long stepsMask = 256;
    private float m = 0.0f;
    private float outerBrightness_abs01 = 0.0f;
    private float outerBrightness_exp = 0.0f;

    /**
     * The constructor assigns contrast_factor and the three vectors on the Java side only. None of
     * them reaches the script through setVar here.
     */
    public ScriptC_centerfocus(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        this.contrast_factor = 0.352f;
        this.vec00 = new Float2();
        this.vec00.x = 0.0f;
        this.vec00.y = 0.0f;
        this.vec11 = new Float2();
        this.vec11.x = 1.0f;
        this.vec11.y = 1.0f;
        this.vec055 = new Float3();
        this.vec055.x = 0.0f;
        this.vec055.y = 0.5f;
        this.vec055.z = 0.5f;
    }

    public synchronized void set_contrastLookup(Allocation v) {
        setVar(0, v);
        this.contrastLookup = v;
    }

    public synchronized void set_blur(Allocation v) {
        setVar(1, v);
        this.blur = v;
    }

    /**
     * A long carries the unsigned 32-bit value. For example, 1080 is packed as one 4-byte word for
     * slot 2 after reset clears the previous contents.
     */
    public synchronized void set_width(long v) {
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

    /**
     * The field keeps the caller's own Float2 reference, while the script receives the two floats
     * as they are now. Changing v later does not reach slot 4 until this setter runs again.
     */
    public synchronized void set_midPoint(Float2 v) {
        this.midPoint = v;
        // The packer holds exactly two 4-byte floats. It is built fresh on each call, so unlike
        // the u32 packer it needs no reset.
        FieldPacker fp = new FieldPacker(8);
        fp.addF32(v);
        // The element and dimension array passed here let the runtime check the packed data
        // against the type of slot 4.
        setVar(4, fp, this.f32Vec2Element, new int[]{4});
    }

    public synchronized void set_filterStrength(float v) {
        setVar(6, v);
        this.filterStrength = v;
    }

    public synchronized void set_centerSize(float v) {
        setVar(7, v);
        this.centerSize = v;
    }

    public synchronized void set_m(float v) {
        setVar(8, v);
        this.m = v;
    }

    public synchronized void set_factor(float v) {
        setVar(9, v);
        this.factor = v;
    }

    public synchronized void set_outerBrightness_abs01(float v) {
        setVar(10, v);
        this.outerBrightness_abs01 = v;
    }

    public synchronized void set_outerBrightness_exp(float v) {
        setVar(11, v);
        this.outerBrightness_exp = v;
    }

    public synchronized void set_innerBrightness(float v) {
        setVar(12, v);
        this.innerBrightness = v;
    }

    public synchronized void set_innerBrightness_exp(float v) {
        setVar(13, v);
        this.innerBrightness_exp = v;
    }

    public void forEach_createLookupTable(Allocation aout) {
        forEach_createLookupTable(aout, null);
    }

    /**
     * Only an output is passed, and the slot 1 kernel writes each cell of aout. The call throws
     * unless the element is F32.
     */
    public void forEach_createLookupTable(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(this.f32Element)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        forEach(1, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    public void forEach_centerfocus(Allocation ain, Allocation aout) {
        forEach_centerfocus(ain, aout, null);
    }

    public void forEach_centerfocus(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(this.u8Vec4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(this.u8Vec4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0 = ain.getType();
        Type t1 = aout.getType();
        // Both images must match in cell count, X, Y, Z, faces and mipmaps. For example, an
        // 800x600 input with a 600x800 output passes the count test but fails on X and throws.
        if (t0.getCount() != t1.getCount() || t0.getX() != t1.getX() || t0.getY() != t1.getY() || t0.getZ() != t1.getZ() || t0.hasFaces() != t1.hasFaces() || t0.hasMipmaps() != t1.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between input and output parameters!");
        }
        forEach(2, ain, aout, (FieldPacker) null, sc);
    }

    /**
     * Function slots are numbered separately from kernel slots, so invoke(0) and the forEach slots
     * 1 and 2 refer to different entries.
     */
    public void invoke_setupMatrices() {
        invoke(0);
    }
}
