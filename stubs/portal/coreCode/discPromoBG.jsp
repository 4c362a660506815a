<promoBG position="1320,760">http://portal.example/web/promo/background.png</promoBG>
