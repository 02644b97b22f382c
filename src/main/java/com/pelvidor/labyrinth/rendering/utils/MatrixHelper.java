/*
 * Static helpers for 4x4 matrices stored as 16-float arrays in column-major order, with
 * translation in elements 12 to 14. Results go into caller-supplied arrays instead of newly
 * allocated ones. The set methods and getRotationMatrix write all 16 entries, so the output need
 * not be cleared first. Two shared static scratch buffers let some outputs alias inputs, but they
 * also mean calls must not overlap across threads.
 */
package com.pelvidor.labyrinth.rendering.utils;

import com.badlogic.gdx.math.Vector3;

public class MatrixHelper {


    /**
     * Scratch copies of an input, shared by every caller of the class.
     */
    private static float[] tempHelperMatrix = new float[16];
    private static Vector3 tempHelperVector = new Vector3();

    static public void multiplyVectorMatrix(final Vector3 vec, final float[] m, Vector3 returnV3) {

        // Copying vec first allows returnV3 to be the same object as vec.
        tempHelperVector.x = vec.x;
        tempHelperVector.y = vec.y;
        tempHelperVector.z = vec.z;

        // Elements 0-2, 4-6 and 8-10 are used as rows, which for a column-major matrix applies the
        // transpose of its 3x3 part; translation and w are ignored. With the 90° z rotation from
        // setRotationMatrixByRadians, (1,0,0) becomes (0,-1,0).
        returnV3.x = tempHelperVector.x * m[0] + tempHelperVector.y * m[1] + tempHelperVector.z * m[2];
        returnV3.y = tempHelperVector.x * m[0 + 4] + tempHelperVector.y * m[1 + 4] + tempHelperVector.z * m[2 + 4];
        returnV3.z = tempHelperVector.x * m[0 + 8] + tempHelperVector.y * m[1 + 8] + tempHelperVector.z * m[2 + 8];
    }

    //matrix.multiply(m2)
    static public void multiplyMatrix(final float[] matrix, final float[] m2, float[] returnMatrix) {
        // The copy lets returnMatrix be the same array as matrix; m2 is read while results are
        // written, so it must not be returnMatrix.
        System.arraycopy(matrix, 0, tempHelperMatrix, 0, 16);

        // Each entry is returnMatrix[c*4+r] = sum over k of matrix[k*4+r] * m2[c*4+k], the
        // column-major product matrix × m2, so m2 acts first on a vector.
        returnMatrix[0] = tempHelperMatrix[0] * m2[0] + tempHelperMatrix[4] * m2[1] + tempHelperMatrix[8] * m2[2] + tempHelperMatrix[12] * m2[3];
        returnMatrix[1] = tempHelperMatrix[1] * m2[0] + tempHelperMatrix[5] * m2[1] + tempHelperMatrix[9] * m2[2] + tempHelperMatrix[13] * m2[3];
        returnMatrix[2] = tempHelperMatrix[2] * m2[0] + tempHelperMatrix[6] * m2[1] + tempHelperMatrix[10] * m2[2] + tempHelperMatrix[14] * m2[3];
        returnMatrix[3] = tempHelperMatrix[3] * m2[0] + tempHelperMatrix[7] * m2[1] + tempHelperMatrix[11] * m2[2] + tempHelperMatrix[15] * m2[3];
        returnMatrix[4] = tempHelperMatrix[0] * m2[4] + tempHelperMatrix[4] * m2[5] + tempHelperMatrix[8] * m2[6] + tempHelperMatrix[12] * m2[7];
        returnMatrix[5] = tempHelperMatrix[1] * m2[4] + tempHelperMatrix[5] * m2[5] + tempHelperMatrix[9] * m2[6] + tempHelperMatrix[13] * m2[7];
        returnMatrix[6] = tempHelperMatrix[2] * m2[4] + tempHelperMatrix[6] * m2[5] + tempHelperMatrix[10] * m2[6] + tempHelperMatrix[14] * m2[7];
        returnMatrix[7] = tempHelperMatrix[3] * m2[4] + tempHelperMatrix[7] * m2[5] + tempHelperMatrix[11] * m2[6] + tempHelperMatrix[15] * m2[7];
        returnMatrix[8] = tempHelperMatrix[0] * m2[8] + tempHelperMatrix[4] * m2[9] + tempHelperMatrix[8] * m2[10] + tempHelperMatrix[12] * m2[11];
        returnMatrix[9] = tempHelperMatrix[1] * m2[8] + tempHelperMatrix[5] * m2[9] + tempHelperMatrix[9] * m2[10] + tempHelperMatrix[13] * m2[11];
        returnMatrix[10] = tempHelperMatrix[2] * m2[8] + tempHelperMatrix[6] * m2[9] + tempHelperMatrix[10] * m2[10] + tempHelperMatrix[14] * m2[11];
        returnMatrix[11] = tempHelperMatrix[3] * m2[8] + tempHelperMatrix[7] * m2[9] + tempHelperMatrix[11] * m2[10] + tempHelperMatrix[15] * m2[11];
        returnMatrix[12] = tempHelperMatrix[0] * m2[12] + tempHelperMatrix[4] * m2[13] + tempHelperMatrix[8] * m2[14] + tempHelperMatrix[12] * m2[15];
        returnMatrix[13] = tempHelperMatrix[1] * m2[12] + tempHelperMatrix[5] * m2[13] + tempHelperMatrix[9] * m2[14] + tempHelperMatrix[13] * m2[15];
        returnMatrix[14] = tempHelperMatrix[2] * m2[12] + tempHelperMatrix[6] * m2[13] + tempHelperMatrix[10] * m2[14] + tempHelperMatrix[14] * m2[15];
        returnMatrix[15] = tempHelperMatrix[3] * m2[12] + tempHelperMatrix[7] * m2[13] + tempHelperMatrix[11] * m2[14] + tempHelperMatrix[15] * m2[15];
    }

    /**
     * Keeps the upper-left 3x3 block, clears translation and the bottom row, and sets element 15
     * to 1.
     */
    public static void getRotationMatrix(final float[] inRotMatrix, final float[] outRotMatrix) {

        outRotMatrix[14] = 0;
        outRotMatrix[13] = 0;
        outRotMatrix[12] = 0;
        outRotMatrix[11] = 0;
        outRotMatrix[7] = 0;
        outRotMatrix[3] = 0;
        outRotMatrix[15] = 1;
        outRotMatrix[0] = inRotMatrix[0];
        outRotMatrix[1] = inRotMatrix[1];
        outRotMatrix[2] = inRotMatrix[2];
        outRotMatrix[4] = inRotMatrix[4];
        outRotMatrix[5] = inRotMatrix[5];
        outRotMatrix[6] = inRotMatrix[6];
        outRotMatrix[8] = inRotMatrix[8];
        outRotMatrix[9] = inRotMatrix[9];
        outRotMatrix[10] = inRotMatrix[10];


    }

    public static void applyNewRotationMatrix(float[] rotMatrix, float[] newRotationMatrix, float angle, float dx, float dy, float dz, float rX, float rY) {
        System.arraycopy(rotMatrix, 0, tempHelperMatrix, 0, 16);


    }

    public static void setRotationMatrixByRadians(float[] rotMatrix, float angle, float x, float y, float z) {

        // NOTE: The rotation should be done on normalized vectors
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        // A zero-length axis falls back to the x axis instead of dividing by zero.
        if (magnitude == 0) {
            x = 1;
            y = 0;
            z = 0;
        } else if (magnitude != 1) {
            x /= magnitude;
            y /= magnitude;
            z /= magnitude;
        }

        // The entries below are the axis-angle rotation formula in column-major order.
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);

        // Translation part is cleared
        rotMatrix[14] = 0;
        rotMatrix[13] = 0;
        rotMatrix[12] = 0;
        rotMatrix[11] = 0;
        rotMatrix[7] = 0;
        rotMatrix[3] = 0;
        rotMatrix[15] = 1;
        // For angle π/2 about (0,0,1), c = 0 and s = 1, giving elements 0 = 0, 1 = 1, 4 = -1, 5 =
        // 0 and 10 = 1, so +x maps to +y.
        rotMatrix[0] = x * x * (1 - c) + c;
        rotMatrix[1] = y * x * (1 - c) + z * s;
        rotMatrix[2] = x * z * (1 - c) - y * s;
        rotMatrix[4] = x * y * (1 - c) - z * s;
        rotMatrix[5] = y * y * (1 - c) + c;
        rotMatrix[6] = y * z * (1 - c) + x * s;
        rotMatrix[8] = x * z * (1 - c) + y * s;
        rotMatrix[9] = y * z * (1 - c) - x * s;
        rotMatrix[10] = z * z * (1 - c) + c;
    }

    public static void setRotationMatrixByDegrees(float[] rotMatrix, float angle, float x, float y, float z) {
        // For example, 90 degrees becomes π/2 radians.
        setRotationMatrixByRadians(rotMatrix, (float) (angle * Math.PI / 180), x, y, z);
    }

    /**
     * Scale factors sit on the diagonal at 0, 5 and 10, and everything else except element 15 is
     * zero.
     */
    public static void setScalingMatrix(float outMatrix[], float xScale, float yScale, float zScale) {
        outMatrix[14] = 0;
        outMatrix[13] = 0;
        outMatrix[12] = 0;
        outMatrix[11] = 0;
        outMatrix[7] = 0;
        outMatrix[3] = 0;
        outMatrix[0] = xScale;
        outMatrix[1] = 0;
        outMatrix[2] = 0;
        outMatrix[4] = 0;
        outMatrix[5] = yScale;
        outMatrix[6] = 0;
        outMatrix[8] = 0;
        outMatrix[9] = 0;
        outMatrix[10] = zScale;
        outMatrix[15] = 1;
    }

    /**
     * Identity with the offsets placed in the translation column, elements 12 to 14.
     */
    public static void setTranslationMatrix(float outMatrix[], float xTranslate, float yTranslate, float zTranslate) {
        outMatrix[15] = 1;
        outMatrix[10] = 1;
        outMatrix[5] = 1;
        outMatrix[0] = 1;
        outMatrix[4] = 0;
        outMatrix[3] = 0;
        outMatrix[2] = 0;
        outMatrix[1] = 0;
        outMatrix[9] = 0;
        outMatrix[8] = 0;
        outMatrix[7] = 0;
        outMatrix[6] = 0;
        outMatrix[11] = 0;
        outMatrix[12] = xTranslate;
        outMatrix[13] = yTranslate;
        outMatrix[14] = zTranslate;
    }

    public static void setIdentity(float outMatrix[]) {
        outMatrix[15] = 1;
        outMatrix[10] = 1;
        outMatrix[5] = 1;
        outMatrix[0] = 1;
        outMatrix[3] = 0;
        outMatrix[2] = 0;
        outMatrix[1] = 0;
        outMatrix[7] = 0;
        outMatrix[6] = 0;
        outMatrix[4] = 0;
        outMatrix[11] = 0;
        outMatrix[9] = 0;
        outMatrix[8] = 0;
        outMatrix[14] = 0;
        outMatrix[13] = 0;
        outMatrix[12] = 0;
    }


}
