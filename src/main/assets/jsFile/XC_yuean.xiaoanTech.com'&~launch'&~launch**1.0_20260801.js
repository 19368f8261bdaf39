// { "framework": "Vue" }
var event = weex.requireModule('event')
new Vue({
  el: '#root',
  created: function () {
    event.openURL("yuean.xiaoanTech.com'&~main'&~main**1.0", '{"navBar":{"title":"E-Bike"}}')
  },
  render: function (h) {
    return h('text', 'Loading')
  }
})
