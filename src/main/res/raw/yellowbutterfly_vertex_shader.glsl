uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
uniform float u;
uniform float v;

attribute vec4 a_Position;
attribute vec2 a_TexCoordinate;

varying vec2 v_TexCoordinate;

void main()
{
    // One frame of a strip of 16 frames in one row, offset by u and v.
    v_TexCoordinate = vec2(u + a_TexCoordinate.x / 16.0, v + a_TexCoordinate.y);
    gl_Position = u_MVPMatrix * a_Position;
}
