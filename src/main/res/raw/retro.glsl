// placeholder shader: retro
void main(){
    gl_FragColor = texture2D(hl_images[0], hlf_texcoord);
}
