<promopreview>
  <line color="255,255,255" fontsize="36" alignment="middle,center">NEW ON BD-LIVE</line>
  <line color="255,200,0" fontsize="26" alignment="middle,center">Behind the scenes of the making of the film, with a commentary that plays along the whole of the feature</line>
</promopreview>
