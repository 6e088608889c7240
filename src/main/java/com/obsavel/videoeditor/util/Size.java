package com.obsavel.videoeditor.util;

/**
 * Instances are mutable, so a Size kept in a hash set or as a map key must not be changed through
 * the setters while stored.
 */
public class Size
{
    /** The width. */

    private int width;

    /** The height. */

    private int height;

    /**
     * Constructs an instance with this specified width and height.
     * 
     * @param width the width
     * @param height the height
     */
    public Size(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the height of the area.
     * 
     * @return the height of the area.
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * Returns the width of the area.
     *  
     * @return the width of the area.
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * Returns true if two size have the same height/width combination
     * 
     * @param obj an other size object.
     * @return true if two sizes are equal, false if obj is null, not a size,
     *         or not the same height/width combination.
     */

    @Override
    public boolean equals(final Object obj)
    {
        // A null argument is never equal.
        if (obj == null) return false;
        if (this == obj) return true;

        if (obj instanceof Size)
        {
            Size size = (Size) obj;
            return (this.width == size.width) && (this.height == size.height);
        }

        return false;
    }

    /**
     * Returns "[width]x[height]"
     * 
     * @return a String representation of the area.
     */
    @Override
    public String toString()
    {
        return width + "x" + height;
    }

    /**
     * Returns a value that is equal on two size objects with the same values.
     * 
     * @return the hash code of this area.
     */
    @Override
    public int hashCode()
    {
        // The two 16-bit halves of width are swapped so width and height land in different bits.
        // For 1920x1080 this gives 125829120 ^ 1080 = 125830200. Equal sizes always give equal
        // codes.
        return height ^ ((width << 16) | (width >>> 16));
    }

    /**
     * Sets the height of the object
     * @param height the height to set
     */

    public void setHeight(int height)
    {
        this.height = height;
    }

    /**
     * Sets the width of the object
     * @param width the width to set
     */

    public void setWidth(int width)
    {
        this.width = width;
    }
    
    /**
     * Sets both dimensions in one call.
     */
    public void set(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
