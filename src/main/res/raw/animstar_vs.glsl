uniform mat4 u_MVPMatrix;
uniform vec3 u_Position;
uniform float u_Size;

attribute vec4 a_Position;
attribute vec2 a_TexCoordinate;

varying vec2 v_TexCoordinate;

void main()
{
    v_TexCoordinate = a_TexCoordinate;
    // The quad's corners are -1..1, scaled by the size and placed at the petal's position.
    gl_Position = u_MVPMatrix * vec4(u_Position + vec3(a_Position.xy * u_Size, 0.0), 1.0);
}
