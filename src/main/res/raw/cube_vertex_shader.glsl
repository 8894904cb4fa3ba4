uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
uniform float u_Time;

attribute vec4 a_Position;
attribute vec2 a_TexCoordinate;

varying vec2 v_TexCoordinate;

void main()
{
    v_TexCoordinate = a_TexCoordinate;
    // A slight sideways sway that follows the time.
    gl_Position = u_MVPMatrix * (a_Position + vec4(0.01 * sin(u_Time), 0.0, 0.0, 0.0));
}
