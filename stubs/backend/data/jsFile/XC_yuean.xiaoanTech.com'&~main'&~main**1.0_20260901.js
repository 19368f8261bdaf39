// { "framework": "Vue" }
new Vue({
  el: '#root',
  render: function (h) {
    return h('text', 'My e-bike')
  }
})
