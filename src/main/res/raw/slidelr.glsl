// placeholder transition shader: slidelr
void main(){
    float t = time / duration;
    gl_FragColor = mix(texture2D(hl_images[0], hlf_texcoord), texture2D(hl_images[1], hlf_texcoord), t);
}
